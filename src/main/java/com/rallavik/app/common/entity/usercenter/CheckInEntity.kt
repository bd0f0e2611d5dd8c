/*
 * Response with check-in data: the count, the current_day and whether the user has already checked
 * in.
 */
package com.rallavik.app.common.entity.usercenter

import com.google.gson.annotations.SerializedName
import com.rallavik.app.common.base.BaseEntity

class CheckInEntity : BaseEntity() {
    var data: DataBean = DataBean()

    class DataBean {
        var count: Int = 0
        var current_day: String = ""
        // Because the Kotlin name starts with "is", its accessors are isHas_check_in() and
        // setHas_check_in(); Gson still uses the key has_check_in.
        @SerializedName("has_check_in")
        var isHas_check_in: Boolean = false
    }
}
