/*
 * Shows each collected MajorBean's name and description in an item_collection_subject row; no
 * image is loaded.
 */
package com.rallavik.app.usercenter.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.common.entity.MajorBean
import com.rallavik.app.usercenter.R

/**
 * 收藏的专业
 *
 */
class SubjectCollectionAdapter(data : List<MajorBean>) : BaseQuickAdapter<MajorBean,BaseViewHolder>(R.layout.item_collection_subject,data) {
    override fun convert(helper: BaseViewHolder, item: MajorBean) {
        // The description uses the same "学校介绍：" prefix text as the school list.
        helper.setText(R.id.tvSubjectName, item.name)
            .setText(R.id.tvSubjectDescription, "学校介绍：${item.desc}")
    }
}
