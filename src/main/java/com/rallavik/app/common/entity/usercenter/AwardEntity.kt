/*
 * Response whose data holds the title of an award.
 */
package com.rallavik.app.common.entity.usercenter

import com.rallavik.app.common.base.BaseEntity

class AwardEntity : BaseEntity() {
    var data: DataBean = DataBean()

    class DataBean {
        var title: String = ""
    }
}
