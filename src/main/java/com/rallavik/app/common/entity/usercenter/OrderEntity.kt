/*
 * Response wrapper holding a mutable list of order records, each nesting the course it refers to;
 * Gson maps the JSON keys status and commented onto statusX and isCommented.
 */
package com.rallavik.app.common.entity.usercenter

import com.google.gson.annotations.SerializedName
import com.rallavik.app.common.base.BaseEntity

class OrderEntity : BaseEntity() {
    var data: MutableList<DataBean> = ArrayList()

    class DataBean {
        var id: Int = 0
        var course_id: Int = 0
        var course: CourseBean = CourseBean()
        var amount: Int = 0
        var pay_amount: Int = 0
        var out_trade_no: String = ""
        var created_at: String = ""
        // Nullable, unlike every other field here, so callers must handle a missing value.
        var pay_time: String? = null
        /** 1: bought; otherwise refunded */
        @SerializedName("status")
        var statusX: Int = 0
        @SerializedName("commented")
        var isCommented: Boolean = false

        class CourseBean {
            var video_img: String = ""
            var title: String = ""
            var desc: String = ""
            var price: String = ""
        }
    }
}
