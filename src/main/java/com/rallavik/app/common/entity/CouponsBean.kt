package com.rallavik.app.common.entity

import java.io.Serializable

/**
 * A coupon offered on a course or organization; got is "0" while not yet claimed.
 */
class CouponsBean : Serializable {
    var id: Int = 0
    /**
     * Prices are text, not numbers.
     */
    var price: String = ""
    var limit_price: String = ""
    var desc: String = ""
    var start_time: String = ""
    var end_time: String = ""
    /**
     * got is a string, so test it against "0", not 0.
     */
    var got: String = ""
}
