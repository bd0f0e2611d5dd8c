/*
 * Renders each coupon as a single line combining its minimum spend and discount amount, with no
 * claimed state or validity shown.
 */
package com.rallavik.app.train.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.common.entity.CouponsBean
import com.rallavik.app.train.R

class CouponDescAdapter(data: ArrayList<CouponsBean>) :
    BaseQuickAdapter<CouponsBean, BaseViewHolder>(R.layout.item_course_detail_coupon, data) {
    override fun convert(helper: BaseViewHolder, item: CouponsBean) {
        // For example, limit_price "100" and price "20" produce "满100减20".
        helper.setText(R.id.tv_coupon_limit, "满" + item.limit_price + "减" + item.price)
    }
}
