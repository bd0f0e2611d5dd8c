package com.rallavik.app.common.entity.usercenter

/**
 * A coupon the user holds; course_id and merchant_id are 0 when it is not tied to one.
 */
class CouponBean {
    var id: Int = 0
    var name: String = ""
    /**
     * price and limit_price are Int, so a decimal amount in the JSON fails to parse.
     */
    var price: Int = 0
    var limit_price: Int = 0
    var desc: String = ""
    var start_time: String = ""
    var end_time: String = ""
    var course_id: Int = 0
    var merchant_id: Int = 0
}
