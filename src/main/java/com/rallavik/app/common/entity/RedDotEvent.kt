package com.rallavik.app.common.entity

import cn.jpush.im.android.api.event.MessageEvent

/**
 * Events about new chat messages and the unread marks that show them.
 */
class RedDotEvent {

    /** a chat message has arrived for the signed-in user (posted by MainActivity) */
    class GetNewMsgInChatEvent(val event: MessageEvent)

    /** the unread marks and the private conversation list are to be read again */
    class RefreshMineRedDotEvent
}
