package com.rallavik.app.chat.utils

/**
 * Values passed as actionType to EmoticonClickListener.onEmoticonClick.
 */
object Constants {
    /** click on a plain emoticon: inserts its text */
    const val EMOTICON_CLICK_TEXT = 1
    /** click on a big emoticon: sends its image */
    const val EMOTICON_CLICK_BIGIMAGE = 2
}
