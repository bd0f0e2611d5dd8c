/*
 * Renders each collected CommunityBean into an item_collection_community row. The logo is loaded
 * through GlideUtil, and the title and description are shown as text.
 */
package com.rallavik.app.usercenter.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.common.entity.community.CommunityBean
import com.rallavik.app.common.utils.GlideUtil
import com.rallavik.app.usercenter.R

/**
     * 收藏的社区
     *
     */
    class CommunityCollectionAdapter(data: List<CommunityBean>) : BaseQuickAdapter<CommunityBean, BaseViewHolder>(R.layout.item_collection_community, data) {
        override fun convert(helper: BaseViewHolder, item: CommunityBean) {
            val ivCommunity = helper.getView<ImageView>(R.id.ivCommunity);
            // Rows are recycled, so each bind starts a new load for the current item's logo into
            // the row's ImageView.
            GlideUtil.loadImage(mContext, item.logo,ivCommunity)
            helper.setText(R.id.tvCommunityName, item.title)
                .setText(R.id.tvCommunityDescription, item.desc.toString())
        }
    }
