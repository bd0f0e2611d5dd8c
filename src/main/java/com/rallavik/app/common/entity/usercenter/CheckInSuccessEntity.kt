/*
 * Response whose data holds score_add, 0 by default.
 */
package com.rallavik.app.common.entity.usercenter

import com.rallavik.app.common.base.BaseEntity

class CheckInSuccessEntity : BaseEntity() {
    var data: DataBean = DataBean()

    class DataBean {
        var score_add: Int = 0
    }
}
