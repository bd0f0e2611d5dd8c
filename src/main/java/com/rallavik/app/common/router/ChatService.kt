/*
 * Declares the chat module's navigation entry points. Each start method opens a chat or message
 * screen from the given Context, and the chat variants take a targetId and a title that may be
 * null.
 */
package com.rallavik.app.common.router

import android.content.Context

interface ChatService {
    fun startChatActivityFromPrivate(context: Context, targetId: String, title: String?)
    fun startChatActivityFromSpecialist(context: Context, targetId: String, title: String?)
    fun startChatActivityFromMerchant(context: Context, targetId: String, title: String?)
    fun startChatActivityAgainFromSpecialist(context: Context, targetId: String, title: String?)
    fun startMyMessageActivity(context: Context)
    fun startCommunityMessageActivity(context: Context)
}
