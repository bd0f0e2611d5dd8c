/*
 * Response wrapper for one record holding coins, amount_limit and partner_role, all strings, empty
 * by default.
 */
package com.rallavik.app.common.entity.usercenter

import com.rallavik.app.common.base.BaseEntity

class WithdrawEntity : BaseEntity() {
    var data: DataBean = DataBean()

    class DataBean {
        var coins: String = ""
        var amount_limit: String = ""
        var partner_role: String = ""
    }
}
