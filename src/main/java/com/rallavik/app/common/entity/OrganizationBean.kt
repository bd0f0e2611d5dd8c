/*
 * An organization with its contact details, location and offered coupons.
 */
package com.rallavik.app.common.entity

import java.io.Serializable

/**
 * A training organization (merchant). Serializable: it travels in Intent extras.
 */
class OrganizationBean : Serializable {
    var id: Int = 0
    var name: String = ""
    var img: String = ""
    var avatar: String = ""
    var desc: String = ""
    var phone: String = ""
    var province: String = ""
    var city: String = ""
    var area: String = ""
    var address: String = ""
    /**
     * MapTipDialog uses these through toString to fill route URIs; the 0.0 defaults are passed
     * along as "0.0".
     */
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var coupons: List<CouponsBean> = emptyList()
}
