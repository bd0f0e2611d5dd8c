/*
 * Response with a list of live entries. In each entry, Gson fills statusX from the JSON key status
 * because of the SerializedName annotation.
 */
package com.rallavik.app.common.entity

import com.google.gson.annotations.SerializedName
import com.rallavik.app.common.base.BaseEntity

class LiveEntity : BaseEntity() {
    var data: List<DataBean> = emptyList()

    class DataBean {
        var id: Int = 0
        var title: String = ""
        var desc: String = ""
        var img: String = ""
        var url: String = ""
        var start_time: String = ""
        // The mapping rests on the annotation, not on the property name, so statusX can be renamed
        // freely but the string must stay status.
        @SerializedName("status")
        var statusX: Int = 0
        var is_favorite: Int = 0
    }
}
