/*
 * Binds each MajorBean to a row of item_major_lib_child that shows only its name.
 * MajorFilterAdapter builds one of these for each major's child list.
 */
package com.rallavik.app.main.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.common.entity.MajorBean
import com.rallavik.app.main.R

class MajorChildAdapter(val data:ArrayList<MajorBean>):
    BaseQuickAdapter<MajorBean,BaseViewHolder>(R.layout.item_major_lib_child,data) {
    override fun convert(helper: BaseViewHolder, item: MajorBean) {
        helper.setText(R.id.tv_major_child_name,item.name)
    }
}
