package com.rallavik.app.chat

import android.content.Context
import com.rallavik.app.chat.activity.ChatActivity
import com.rallavik.app.chat.activity.CommunityMessageActivity
import com.rallavik.app.common.router.ChatService

/**
 * The chat module's router service: opens a chat of each type, and the message centre.
 */
class ChatServiceImpl : ChatService {

    override fun startChatActivityFromPrivate(context: Context, targetId: String, title: String?) {
        // A null title becomes an empty string. The type constant picks the kind of chat.
        ChatActivity.start(context, targetId, title ?: "", ChatActivity.TYPE_PRIVATE)
    }

    override fun startChatActivityFromSpecialist(context: Context, targetId: String, title: String?) {
        ChatActivity.start(context, targetId, title ?: "", ChatActivity.TYPE_SPECIAL)
    }

    override fun startChatActivityFromMerchant(context: Context, targetId: String, title: String?) {
        ChatActivity.start(context, targetId, title ?: "", ChatActivity.TYPE_MERCHANT)
    }

    override fun startChatActivityAgainFromSpecialist(context: Context, targetId: String, title: String?) {
        // Opens the specialist chat the same way startChatActivityFromSpecialist does.
        ChatActivity.start(context, targetId, title ?: "", ChatActivity.TYPE_SPECIAL)
    }

    /** the message centre opened on the private conversations */
    override fun startMyMessageActivity(context: Context) {
        CommunityMessageActivity.start(context, CommunityMessageActivity.TAB_PRIVATE)
    }

    /** the message centre opened on the comment messages */
    override fun startCommunityMessageActivity(context: Context) {
        CommunityMessageActivity.start(context, CommunityMessageActivity.TAB_COMMENT)
    }
}
