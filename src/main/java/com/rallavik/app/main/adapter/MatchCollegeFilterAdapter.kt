/*
 * Lists DirBean names in a popup. The row at selectPosition is colored color_FD6A55 and every
 * other row color_888888.
 */
package com.rallavik.app.main.adapter

import android.support.v4.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.main.R
import com.rallavik.app.main.entity.DirBean

class MatchCollegeFilterAdapter(data: List<DirBean>) :
    BaseQuickAdapter<DirBean, BaseViewHolder>(R.layout.item_popup_select, data) {
    override fun convert(helper: BaseViewHolder, item: DirBean) {
        helper.setText(R.id.tv_popup_select_name, item.name)
        if (selectPosition == helper.adapterPosition) {
            helper.setTextColor(R.id.tv_popup_select_name, ContextCompat.getColor(mContext, R.color.color_FD6A55))
        } else {
            helper.setTextColor(R.id.tv_popup_select_name, ContextCompat.getColor(mContext, R.color.color_888888))
        }
    }

    /**
     * -1 means no row is highlighted.
     */
    private var selectPosition = -1

    /**
     * This only stores the index. Rows recolor when they are next bound, so the caller has to
     * refresh the adapter to see the change.
     */
    fun setSelectPosition(position: Int) {
        this.selectPosition = position
    }
}
