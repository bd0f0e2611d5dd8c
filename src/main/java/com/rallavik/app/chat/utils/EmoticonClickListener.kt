package com.rallavik.app.chat.utils

/** Clicks on the emoticon keyboard: an emoticon of type [actionType], or the delete key. */
interface EmoticonClickListener<T> {
    /**
     * For the delete key, o is null and isDelBtn is true.
     */
    fun onEmoticonClick(o: T?, actionType: Int, isDelBtn: Boolean)
}
