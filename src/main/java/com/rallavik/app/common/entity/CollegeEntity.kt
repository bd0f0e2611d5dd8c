/*
 * Response whose data is a list of CollegeBean, empty by default.
 */
package com.rallavik.app.common.entity

import com.rallavik.app.common.base.BaseEntity

class CollegeEntity : BaseEntity() {
    var data: List<CollegeBean> = emptyList()
}
