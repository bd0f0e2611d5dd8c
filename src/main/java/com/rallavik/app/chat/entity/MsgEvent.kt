package com.rallavik.app.chat.entity

/** Events of the message centre. */
class MsgEvent {
    /** a community message was read: unread counts shown elsewhere should be fetched again */
    class RefreshCommunityUnReadMsgCountEvent
}
