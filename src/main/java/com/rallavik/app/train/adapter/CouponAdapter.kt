/*
 * Binds each coupon to one list row, filling in its amount, description, minimum-spend text and
 * validity range. It then picks the row background from the coupon's claimed flag.
 */
package com.rallavik.app.train.adapter

import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.common.entity.CouponsBean
import com.rallavik.app.train.R

class CouponAdapter(data: ArrayList<CouponsBean>) :
    BaseQuickAdapter<CouponsBean, BaseViewHolder>(R.layout.item_coupon, data) {
    override fun convert(helper: BaseViewHolder, item: CouponsBean) {
        helper.setText(R.id.mtv_coupon_num, item.price)
            .setText(R.id.tv_coupon_type, item.desc)
            .setText(R.id.tv_coupon_full, "满" + item.limit_price + "元使用")
            .setText(
                R.id.tv_coupon_validity,
                "有效期 " + item.start_time + "-" + item.end_time
            )
        // Only a got value of exactly "0" selects the not-claimed background. Any other value,
        // including null, falls through to the claimed background.
        if (TextUtils.equals(item.got, "0")) {
            helper.setBackgroundRes(R.id.ll_coupon, R.mipmap.img_coupon_no_get)
        } else {
            helper.setBackgroundRes(R.id.ll_coupon, R.mipmap.img_coupon_get)
        }
    }
}
