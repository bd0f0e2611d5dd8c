/*
 * Holds a course with its videos, coupons and merchant; every field has a non-null default.
 */
package com.rallavik.app.common.entity

import java.io.Serializable

/**
 * A training course. Serializable: it travels in Intent extras and fragment arguments.
 */
class CourseBean : Serializable {
    var id: Int = 0
    var title: String = ""
    var desc: String = ""
    var price: String = ""
    var sold_count: Int = 0
    var video_img: String = ""
    var video_logo: String = ""
    var videos: List<VideoBean> = emptyList()
    var coupons: List<CouponsBean> = emptyList()
    /**
     * Starts as an empty MerchantBean, so reading merchant.name gives "" rather than failing when
     * nothing has been assigned.
     */
    var merchant: MerchantBean = MerchantBean()
    var merchant_id: Int = 0
    var order_status: Int = 0
    var is_favorite: Int = 0

    /**
     * Also Serializable, because it is part of CourseBean, which travels in extras.
     */
    class MerchantBean : Serializable {
        var name: String = ""
        var province: String = ""
        var city: String = ""
        var area: String = ""
        var address: String = ""
        var img: String = ""
        var phone: String = ""
        var jusername: String = ""
    }
}
