/*
 * Response wrapper whose data carries a single string value, empty by default.
 */
package com.rallavik.app.common.entity.usercenter

import com.rallavik.app.common.base.BaseEntity

class RuleConfigEntity : BaseEntity() {
    var data: DataBean = DataBean()

    class DataBean {
        var value: String = ""
    }
}
