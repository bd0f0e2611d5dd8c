package com.rallavik.app.common.entity

import org.litepal.crud.LitePalSupport

/**
 * LitePal row: unread message count of a finished chat between the signed-in IM user and another.
 */
class ChatFinishBean() : LitePalSupport() {
    /**
     * Each field is a LitePal column, so renaming one changes the stored column.
     */
    var myJChatUserName: String = ""
    var jChatUserName: String = ""
    var unReadMsgCount: Int = 0

    /**
     * This builds rows to save. The no-argument primary constructor lets LitePal build rows it
     * reads back.
     */
    constructor(myJChatUserName: String, jChatUserName: String, unReadMsgCount: Int) : this() {
        this.myJChatUserName = myJChatUserName
        this.jChatUserName = jChatUserName
        this.unReadMsgCount = unReadMsgCount
    }
}
