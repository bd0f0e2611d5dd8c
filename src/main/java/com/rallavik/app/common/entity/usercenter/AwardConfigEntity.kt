/*
 * Response whose data holds award_score, 0 by default.
 */
package com.rallavik.app.common.entity.usercenter

import com.rallavik.app.common.base.BaseEntity

class AwardConfigEntity : BaseEntity() {
    var data: DataBean = DataBean()

    class DataBean {
        var award_score: Int = 0
    }
}
