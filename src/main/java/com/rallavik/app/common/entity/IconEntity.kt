/*
 * Response whose data is a list of icon entries, each with an id, key, name and logo.
 */
package com.rallavik.app.common.entity

import com.rallavik.app.common.base.BaseEntity

class IconEntity : BaseEntity() {
    var data: List<DataBean> = emptyList()

    class DataBean {
        var id: Int = 0
        var key: String = ""
        var name: String = ""
        var logo: String = ""
    }
}
