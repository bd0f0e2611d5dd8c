/*
 * Renders each collected CollegeBean into an item_collection_university row with its logo, name
 * and a prefixed description.
 */
package com.rallavik.app.usercenter.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.common.entity.CollegeBean
import com.rallavik.app.common.utils.GlideUtil
import com.rallavik.app.usercenter.R

/**
 * 收藏的学校
 *
 */
class SchoolCollectionAdapter(data: List<CollegeBean>) : BaseQuickAdapter<CollegeBean, BaseViewHolder>(R.layout.item_collection_university, data) {
    override fun convert(helper: BaseViewHolder, item: CollegeBean) {
        val ivUniversity = helper.getView<ImageView>(R.id.ivUniversity);
        GlideUtil.loadImage(mContext, item.logo,ivUniversity)
        helper.setText(R.id.tvUniversityName, item.name)
            .setText(R.id.tvUniversityDescription, "学校介绍：${item.desc}")
    }
}
