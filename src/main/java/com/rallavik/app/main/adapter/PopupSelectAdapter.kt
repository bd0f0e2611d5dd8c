/*
 * Shows DirBean names in a list where at most one row is drawn in the highlight color: the row
 * whose adapter position equals selectPosition. Every other row is grey.
 */
package com.rallavik.app.main.adapter

import android.support.v4.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.main.R
import com.rallavik.app.main.entity.DirBean

class PopupSelectAdapter(val data:ArrayList<DirBean>) : BaseQuickAdapter<DirBean, BaseViewHolder>(R.layout.item_popup_select, data) {

    /**
     * -1 matches no adapter position, so no row is highlighted until setSelectPosition is called.
     */
    private var selectPosition: Int = -1

    override fun convert(helper: BaseViewHolder, item: DirBean) {
        helper.setText(R.id.tv_popup_select_name, item.name)
        if (selectPosition == helper.adapterPosition){
            helper.setTextColor(R.id.tv_popup_select_name, ContextCompat.getColor(mContext,R.color.color_FD6A55))
        } else {
            helper.setTextColor(R.id.tv_popup_select_name, ContextCompat.getColor(mContext,R.color.color_888888))
        }
    }

    /**
     * Only stores the index; a row shows the new state the next time it is bound.
     */
    fun setSelectPosition(position: Int) {
        selectPosition = position
    }

}
