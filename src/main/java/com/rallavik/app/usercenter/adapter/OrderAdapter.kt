/*
 * Binds each order DataBean to an item_order row: the order id, a bought-or-refunded status, the
 * linked course's title, description and cover image, and the paid amount.
 */
package com.rallavik.app.usercenter.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.common.entity.usercenter.OrderEntity
import com.rallavik.app.common.utils.GlideUtil
import com.rallavik.app.usercenter.R

class OrderAdapter(data: List<OrderEntity.DataBean>) : BaseQuickAdapter<OrderEntity.DataBean, BaseViewHolder>(R.layout.item_order, data) {
    override fun convert(helper: BaseViewHolder, item: OrderEntity.DataBean) {
        val ivOrder = helper.getView<ImageView>(R.id.ivOrder)
        // statusX equal to 1 shows the purchased label; every other value, such as 0 or 2, shows
        // the refunded one.
        helper.setText(R.id.tvOrderNumber,"订单号   ${item.id}")
            .setText(R.id.tvStatus,
                if (item.statusX==1){
                    "已购买"
                }else{
                    "已退款"
                })
            .setText(R.id.tvTitle,item.course?.title)
            .setText(R.id.tvDescription,item.course?.desc)
            .setText(R.id.tvPrice,item.pay_amount.toString())
        // course is read with safe calls, so an order without a course passes null instead of
        // throwing.
        GlideUtil.loadImage(mContext,item.course?.video_img,ivOrder)
    }
}
