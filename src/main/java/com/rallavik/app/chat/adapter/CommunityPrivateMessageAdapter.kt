/*
 * Binds each IM conversation to a community_private_message_item row, showing its title, latest
 * text, last message time and unread badge. BaseQuickAdapter calls convert for every row it binds,
 * and convert sets all five views each time, so a recycled row never keeps another conversation's
 * values.
 */
package com.rallavik.app.chat.adapter

import cn.jpush.im.android.api.model.Conversation
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.chat.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The private conversations: title, latest message, its time and the unread count. */
class CommunityPrivateMessageAdapter(data: MutableList<Conversation>) :
    BaseQuickAdapter<Conversation, BaseViewHolder>(R.layout.community_private_message_item, data) {

    override fun convert(helper: BaseViewHolder, item: Conversation) {
        val unread = item.unReadMsgCnt
        // A null latest text shows as empty. A last message date of 0 or less leaves the time
        // blank; otherwise it is formatted as month-day hour:minute, such as 03-07 14:05. Counts
        // above 99 show as 99+, and the badge is hidden at 0.
        helper.setText(R.id.community_private_message_item_title, item.title)
            .setText(R.id.community_private_message_item_content, item.latestText ?: "")
            .setText(R.id.community_private_message_item_time,
                if (item.lastMsgDate > 0) SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(Date(item.lastMsgDate)) else "")
            .setText(R.id.community_private_message_item_unread, if (unread > 99) "99+" else unread.toString())
            .setVisible(R.id.community_private_message_item_unread, unread > 0)
    }
}
