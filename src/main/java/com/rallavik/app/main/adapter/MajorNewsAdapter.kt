/*
 * Binds news items to the university detail info layout, showing a center-cropped image, the
 * title, the author, the created_at time and the hit count.
 */
package com.rallavik.app.main.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.common.utils.GlideUtil
import com.rallavik.app.main.R
import com.rallavik.app.main.entity.MajorNewsBean

class MajorNewsAdapter(val data: ArrayList<MajorNewsBean>) :
    BaseQuickAdapter<MajorNewsBean, BaseViewHolder>(R.layout.item_university_detail_info, data) {


    override fun convert(helper: BaseViewHolder, item: MajorNewsBean) {
        GlideUtil.loadImageCenterCrop(mContext, item.image, helper.getView(R.id.iv_detail_info_img))
        // hits is converted to a string so setText treats it as text rather than as a resource id.
        helper.setText(R.id.tv_detail_info_title, item.title)
                .setText(R.id.tv_detail_info_author, item.author)
                .setText(R.id.tv_detail_info_time, item.created_at)
                .setText(R.id.tv_detail_info_browse, item.hits.toString())
    }
}
