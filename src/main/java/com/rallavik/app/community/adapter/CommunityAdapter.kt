/*
 * Binds community cards: the logo is loaded through GlideUtil, and the title, description and post
 * count go into their text views.
 */
package com.rallavik.app.community.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.common.entity.community.CommunityBean
import com.rallavik.app.common.utils.GlideUtil
import com.rallavik.app.community.R

class CommunityAdapter(data: ArrayList<CommunityBean>) :
    BaseQuickAdapter<CommunityBean, BaseViewHolder>(R.layout.item_community, data) {
    override fun convert(helper: BaseViewHolder, item: CommunityBean) {
        val ivCommunity = helper.getView<ImageView>(R.id.ivCommunity)

        GlideUtil.loadImage(mContext, item.logo, ivCommunity)
        helper.setText(R.id.tvCommunityName, item.title)
        helper.setText(R.id.tvCommunityDescription, item.desc)
        // The count is turned into a string so that setText does not take it as a string resource
        // id.
        helper.setText(R.id.tvPostCount, item.post_count.toString())

    }
}
