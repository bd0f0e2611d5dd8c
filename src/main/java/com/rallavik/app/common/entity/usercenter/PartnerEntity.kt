/*
 * Response wrapper for one record: a partner_role string, can_upgrade and coins kept as strings,
 * and four integer counts split into levels one and two.
 */
package com.rallavik.app.common.entity.usercenter

import com.rallavik.app.common.base.BaseEntity

class PartnerEntity : BaseEntity() {
    var data: DataBean = DataBean()

    class DataBean {
        /** "none", "gold", "platinum" or "diamond" */
        var partner_role: String = ""
        var can_upgrade: String = ""
        var coins: String = ""
        var level_one_users_count: Int = 0
        var level_two_users_count: Int = 0
        var level_one_partners_count: Int = 0
        var level_two_partners_count: Int = 0
    }
}
