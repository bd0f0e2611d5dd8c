/*
 * Lists coupons in a selection dialog as "满…元减…" rows with a check box, where only the row at the
 * position given to setSelectPosition is checked. Passing the same position again keeps it
 * checked.
 */
package com.rallavik.app.train.adapter

import android.widget.CheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.common.entity.CouponsBean
import com.rallavik.app.train.R

class SelectDiscountAdapter(data: ArrayList<CouponsBean>) :
    BaseQuickAdapter<CouponsBean, BaseViewHolder>(R.layout.item_dialog_select_discounts, data) {
    private var selectPosition = -1

    override fun convert(helper: BaseViewHolder, item: CouponsBean) {
        helper.setText(R.id.tv_discount_name, "满" + item.limit_price + "元减" + item.price)
        val view = helper.getView<CheckBox>(R.id.cb_discount)
        // The initial -1 matches no row, so every box starts unchecked.
        view.isChecked = helper.adapterPosition == selectPosition
    }

    fun setSelectPosition(p: Int) {
        selectPosition = p
        notifyDataSetChanged()
    }
}
