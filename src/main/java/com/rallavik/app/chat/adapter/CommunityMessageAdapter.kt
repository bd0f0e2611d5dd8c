/*
 * Binds each comment or reply on the user's posts to one community_message_item row, filling in
 * the name, action wording, content and time.
 */
package com.rallavik.app.chat.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.chat.R
import com.rallavik.app.common.entity.community.CommunityMessageEntity

/** Comments and replies on the user's posts; an unread one has a dot. */
class CommunityMessageAdapter(data: MutableList<CommunityMessageEntity.DataBean>) :
    BaseQuickAdapter<CommunityMessageEntity.DataBean, BaseViewHolder>(R.layout.community_message_item, data) {

    /**
     * Type "reply" gets the reply wording and any other value gets the comment wording; any read
     * value other than 1 shows the unread dot.
     */
    override fun convert(helper: BaseViewHolder, item: CommunityMessageEntity.DataBean) {
        helper.setText(R.id.community_message_item_name, item.user_name)
            .setText(R.id.community_message_item_action, if (item.type == "reply") "回复了你" else "评论了你的帖子")
            .setText(R.id.community_message_item_content, item.content)
            .setText(R.id.community_message_item_time, item.created_at)
            .setVisible(R.id.community_message_item_dot, item.read != 1)
    }
}
