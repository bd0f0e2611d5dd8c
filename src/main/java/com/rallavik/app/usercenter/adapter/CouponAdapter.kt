/*
 * Binds each usable CouponBean to an item_my_coupon row with its price, name, description and
 * validity range.
 */
package com.rallavik.app.usercenter.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.common.entity.usercenter.CouponBean
import com.rallavik.app.usercenter.R

/**
 * 优惠券适配器
 *
 */
class CouponAdapter(data : List<CouponBean>) : BaseQuickAdapter<CouponBean,BaseViewHolder>(R.layout.item_my_coupon,data) {

    override fun convert(helper: BaseViewHolder, item: CouponBean) {
        helper.setText(R.id.tvMoney,item.price.toString())
            .setText(R.id.tvCouponType,item.name)
            .setText(R.id.tvDescription,item.desc)
            .setText(R.id.tvValidityPeriod,"有效期${item.start_time}-${item.end_time}")
        // Registers tvUse as a child-click target; the adapter's item-child click listener decides
        // what using a coupon does.
        helper.addOnClickListener(R.id.tvUse)
    }
}
