/*
 * Response whose data is a list of AwardBean, empty by default.
 */
package com.rallavik.app.common.entity.usercenter

import com.rallavik.app.common.base.BaseEntity

class AwardListEntity : BaseEntity() {
    var data: List<AwardBean> = emptyList()
}
