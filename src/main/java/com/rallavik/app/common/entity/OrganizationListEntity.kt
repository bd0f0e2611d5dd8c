/*
 * Response whose list is named dataX in Kotlin, while Gson fills it from the JSON key data.
 */
package com.rallavik.app.common.entity

import com.google.gson.annotations.SerializedName
import com.rallavik.app.common.base.BaseEntity

class OrganizationListEntity : BaseEntity() {
    @SerializedName("data")
    var dataX: List<OrganizationBean> = emptyList()
}
