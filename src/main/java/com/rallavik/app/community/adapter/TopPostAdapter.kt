/*
 * Shows posts in the top-post layout, binding only each post's content text without author, time,
 * images or counts.
 */
package com.rallavik.app.community.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.common.entity.community.PostBean
import com.rallavik.app.community.R

class TopPostAdapter(data: ArrayList<PostBean>) :
    BaseQuickAdapter<PostBean, BaseViewHolder>(R.layout.item_post_top, data) {
    override fun convert(helper: BaseViewHolder, item: PostBean) {
        helper.setText(R.id.tvContent, item.content)
    }
}
