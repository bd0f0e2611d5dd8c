/*
 * Shows the colleges of a major's detail as grid cells. Each cell has a circular logo, loaded
 * through GlideUtil from item.logo, and the college name underneath.
 */
package com.rallavik.app.main.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.common.utils.GlideUtil
import com.rallavik.app.main.R
import com.rallavik.app.main.entity.MajorDetailEntity

class MajorCollegeAdapter(val data: ArrayList<MajorDetailEntity.DataBean.CollegesBean>):
    BaseQuickAdapter<MajorDetailEntity.DataBean.CollegesBean,BaseViewHolder>(R.layout.item_gaokao_grid,data) {
    override fun convert(helper: BaseViewHolder, item: MajorDetailEntity.DataBean.CollegesBean) {
        GlideUtil.loadCircleImage(mContext,item.logo,helper.getView(R.id.iv_grid_icon))
        helper.setText(R.id.tv_grid_name,item.name)
    }

}
