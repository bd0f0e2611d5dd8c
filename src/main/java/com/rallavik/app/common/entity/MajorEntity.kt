/*
 * Response whose data is a list of MajorBean, empty by default.
 */
package com.rallavik.app.common.entity

import com.rallavik.app.common.base.BaseEntity

class MajorEntity : BaseEntity() {
    var data: List<MajorBean> = emptyList()
}
