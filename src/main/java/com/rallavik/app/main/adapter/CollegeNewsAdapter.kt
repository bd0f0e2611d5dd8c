/*
 * Binds news rows: a cover image loaded through GlideUtil, plus title, author, creation time and
 * hit count as text.
 */
package com.rallavik.app.main.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.common.utils.GlideUtil
import com.rallavik.app.main.R
import com.rallavik.app.main.entity.NewsBean

class CollegeNewsAdapter(val data: ArrayList<NewsBean>) :
        BaseQuickAdapter<NewsBean, BaseViewHolder>(R.layout.item_university_detail_info, data) {
    override fun convert(helper: BaseViewHolder, item: NewsBean) {
        GlideUtil.loadImageCenterCrop(mContext, item.image,
                helper.getView<ImageView>(R.id.iv_detail_info_img))
        // created_at is shown as given, with no formatting, while hits is turned into its decimal
        // string, e.g. 120 becomes "120".
        helper.setText(R.id.tv_detail_info_title, item.title)
                .setText(R.id.tv_detail_info_author, item.author)
                .setText(R.id.tv_detail_info_time, item.created_at)
                .setText(R.id.tv_detail_info_browse, item.hits.toString())
    }

}
