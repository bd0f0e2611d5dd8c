/*
 * Response wrapper holding a list of entries, each with a name, an integer level and a
 * partner_role string; empty by default.
 */
package com.rallavik.app.common.entity.usercenter

import com.rallavik.app.common.base.BaseEntity

class InviteFriendEntity : BaseEntity() {
    var data: List<DataBean> = emptyList()

    class DataBean {
        var name: String = ""
        var level: Int = 0
        var partner_role: String = ""
    }
}
