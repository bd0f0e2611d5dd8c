/*
 * Fills an item_shangxue_money_detail row from each ShangXueMoneyDetailBean, showing its title,
 * date, signed amount and status text.
 */
package com.rallavik.app.usercenter.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.common.entity.usercenter.ShangXueMoneyDetailBean
import com.rallavik.app.usercenter.R

/**
 * 商学币详情 Adapter
 *
 */
class CoinsDetailAdapter(data: List<ShangXueMoneyDetailBean>) : BaseQuickAdapter<ShangXueMoneyDetailBean,BaseViewHolder>(R.layout.item_shangxue_money_detail,data) {
    override fun convert(helper: BaseViewHolder, item: ShangXueMoneyDetailBean) {
        // The change column joins symbol and actual_amount, so a symbol of "+" and an amount of 5
        // display as "+5".
        helper.setText(R.id.tvType,item.title)
            .setText(R.id.tvDate,item.created_at.toString())
            .setText(R.id.tvChange,item.symbol+item.actual_amount)
            .setText(R.id.tvStatus,item.status_info.toString())
    }

}
