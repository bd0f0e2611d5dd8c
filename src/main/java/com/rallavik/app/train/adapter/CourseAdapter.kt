/*
 * Fills course rows with the title, intro, price, sales count and a center-cropped cover image. A
 * coupon marker appears only when the course has coupons, and the merchant name appears only in
 * the all mode chosen through setType. The mode is read on every bind, but setType does not
 * refresh the list, so only rows bound afterwards reflect a change.
 */
package com.rallavik.app.train.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.common.entity.CourseBean
import com.rallavik.app.common.utils.GlideUtil
import com.rallavik.app.train.R

class CourseAdapter(data: ArrayList<CourseBean>) :
    BaseQuickAdapter<CourseBean, BaseViewHolder>(R.layout.item_course, data) {
    /** all 全部，single自己 */
    private var type = single

    override fun convert(helper: BaseViewHolder, item: CourseBean) {
        helper.setText(R.id.tv_course_name, item.title)
            .setText(R.id.tv_course_intro, item.desc)
            .setText(R.id.tv_course_price, item.price)
            .setText(R.id.tv_course_sales, "销量 " + item.sold_count)
        GlideUtil.loadImageCenterCrop(
            mContext,
            item.video_logo,
            helper.getView(R.id.iv_course_img)
        )

        // setGone with false hides the marker, so courses with an empty coupon list show no
        // marker.
        if (item.coupons.isEmpty()) {
            helper.setGone(R.id.tv_course_coupon, false)
        } else {
            helper.setVisible(R.id.tv_course_coupon, true)
        }

        // A value other than all or single touches neither branch, leaving the organization view
        // as the recycled row last set it.
        when (type) {
            all -> {
                helper.setGone(R.id.tv_course_organization, true)
                    .setText(R.id.tv_course_organization, item.merchant?.name)
            }
            single -> {
                helper.setGone(R.id.tv_course_organization, false)
            }
        }
    }

    fun setType(t: Int) {
        type = t
    }

    companion object {
        val all = 0
        var single = 1
            private set
    }
}
