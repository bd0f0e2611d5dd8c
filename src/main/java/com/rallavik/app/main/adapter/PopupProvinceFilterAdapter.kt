/*
 * Binds each DirBean into a single-text row whose name color follows the item's isSelect flag.
 * When isHasBg is true, the row's rounded background is also swapped between a highlighted shape
 * and a neutral one.
 */
package com.rallavik.app.main.adapter

import android.support.v4.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.main.R
import com.rallavik.app.main.entity.DirBean

class PopupProvinceFilterAdapter(
    layoutRes: Int,
    data: List<DirBean>,
    val isHasBg: Boolean = false
) : BaseQuickAdapter<DirBean, BaseViewHolder>(layoutRes, data) {


    override fun convert(helper: BaseViewHolder, item: DirBean) {
        helper.setText(R.id.tv_popup_select_name, item.name)
        if (item.isSelect) {
            helper.setTextColor(R.id.tv_popup_select_name, ContextCompat.getColor(mContext, R.color.color_FF6A53))
            // The background is only touched when isHasBg is true; otherwise it stays as the
            // layout defines it, and selection changes only the text color.
            if (isHasBg) {
                helper.setBackgroundRes(R.id.tv_popup_select_name, R.drawable.shape_bg_ffebe9_corner_3_text)
            }
        } else {
            helper.setTextColor(R.id.tv_popup_select_name, ContextCompat.getColor(mContext, R.color.color_666666))
            if (isHasBg) {
                helper.setBackgroundRes(R.id.tv_popup_select_name, R.drawable.shape_bg_f6f6f6_corner_3_text)
            }
        }
    }
}
