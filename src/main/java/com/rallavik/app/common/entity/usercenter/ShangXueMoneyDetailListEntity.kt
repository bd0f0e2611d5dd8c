/*
 * Response wrapper whose data lists ShangXueMoneyDetailBean lines, empty by default.
 */
package com.rallavik.app.common.entity.usercenter

import com.rallavik.app.common.base.BaseEntity

class ShangXueMoneyDetailListEntity : BaseEntity() {
    var data: List<ShangXueMoneyDetailBean> = emptyList()
}
