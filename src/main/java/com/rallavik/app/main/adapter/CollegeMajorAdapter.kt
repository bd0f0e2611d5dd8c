/*
 * Lists majors by setting each row's name and description text from the item; the chained setText
 * calls work because each returns the same view holder.
 */
package com.rallavik.app.main.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.common.entity.MajorBean
import com.rallavik.app.main.R

class CollegeMajorAdapter(val data: ArrayList<MajorBean>) :
        BaseQuickAdapter<MajorBean, BaseViewHolder>(R.layout.item_university_detail_major, data) {

    override fun convert(helper: BaseViewHolder, item: MajorBean) {
        helper.setText(R.id.tv_detail_major_name, item.name)
                .setText(R.id.tv_detail_major_intro, item.desc)
    }
}
