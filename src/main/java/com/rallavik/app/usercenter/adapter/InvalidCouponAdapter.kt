/*
 * Binds used or expired CouponBean items to item_invalid_coupon rows, filling the same fields in
 * the same way as CouponAdapter but with a different layout.
 */
package com.rallavik.app.usercenter.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.common.entity.usercenter.CouponBean
import com.rallavik.app.usercenter.R

/**
 * 已使用/过期的优惠券
 *
 */
class InvalidCouponAdapter(data : List<CouponBean>) : BaseQuickAdapter<CouponBean,BaseViewHolder>(R.layout.item_invalid_coupon,data) {

    override fun convert(helper: BaseViewHolder, item: CouponBean) {
        helper.setText(R.id.tvMoney,item.price.toString())
            .setText(R.id.tvCouponType,item.name)
            .setText(R.id.tvDescription,item.desc)
            .setText(R.id.tvValidityPeriod,"有效期${item.start_time}-${item.end_time}")
        // tvUse is still registered for child clicks, so the owning screen gets taps on it if the
        // layout shows it.
        helper.addOnClickListener(R.id.tvUse)
    }
}
