/*
 * Response wrapper whose data holds one CouponBean, empty until filled.
 */
package com.rallavik.app.common.entity.usercenter

import com.rallavik.app.common.base.BaseEntity

class CouponEntity : BaseEntity() {
    var data: CouponBean = CouponBean()
}
