/*
 * Response wrapper listing records with a creation time and a status string; Gson reads the JSON
 * key status into statusX.
 */
package com.rallavik.app.common.entity.usercenter

import com.google.gson.annotations.SerializedName
import com.rallavik.app.common.base.BaseEntity

class PartnerApplyEntity : BaseEntity() {
    var data: List<DataBean> = emptyList()

    class DataBean {
        var created_at: String = ""
        /** "applied", "success" or refused */
        @SerializedName("status")
        var statusX: String = ""
    }
}
