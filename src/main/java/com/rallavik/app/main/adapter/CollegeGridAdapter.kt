/*
 * Grid adapter that shows each college's name and passes its logo URL to GlideUtil.loadCircleImage
 * for the icon.
 */
package com.rallavik.app.main.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.common.entity.CollegeBean
import com.rallavik.app.common.utils.GlideUtil
import com.rallavik.app.main.R

class CollegeGridAdapter(val data: ArrayList<CollegeBean>) :
        BaseQuickAdapter<CollegeBean, BaseViewHolder>(R.layout.item_gaokao_grid, data) {

    override fun convert(helper: BaseViewHolder, item: CollegeBean) {
        helper.setText(R.id.tv_grid_name,item.name)
        val ivIcon = helper.getView<ImageView>(R.id.iv_grid_icon)
        // No extra resource argument is passed here, so every cell uses the same load call
        // regardless of its position.
        GlideUtil.loadCircleImage(mContext, item.logo, ivIcon)
    }
}
