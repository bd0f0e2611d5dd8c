/*
 * Response wrapper whose data is a list of CouponBean, empty by default.
 */
package com.rallavik.app.common.entity.usercenter

import com.rallavik.app.common.base.BaseEntity

class CouponListEntity : BaseEntity() {
    var data: List<CouponBean> = emptyList()
}
