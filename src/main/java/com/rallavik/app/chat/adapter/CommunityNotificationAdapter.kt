/*
 * Binds each community notification to a row with its title, content, time and a detail link whose
 * clicks reach the adapter's child-click listener.
 */
package com.rallavik.app.chat.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.chat.R
import com.rallavik.app.common.entity.community.CommunityNotificationEntity

/** Community notifications, each with a "see detail" link (R.id.tvSeeDetail) to its post. */
class CommunityNotificationAdapter(data: MutableList<CommunityNotificationEntity.DataBean>) :
    BaseQuickAdapter<CommunityNotificationEntity.DataBean, BaseViewHolder>(R.layout.community_notification_item, data) {

    /**
     * The link is hidden when able_id contains a comma: "12,15" hides it, while "12" shows it.
     */
    override fun convert(helper: BaseViewHolder, item: CommunityNotificationEntity.DataBean) {
        helper.setText(R.id.community_notification_item_title, item.title)
            .setText(R.id.community_notification_item_content, item.content)
            .setText(R.id.community_notification_item_time, item.created_at)
            .setGone(R.id.tvSeeDetail, item.able_id.contains(","))
            .addOnClickListener(R.id.tvSeeDetail)
    }
}
