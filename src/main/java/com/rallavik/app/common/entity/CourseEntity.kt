/*
 * Response whose data is a list of CourseBean, empty by default.
 */
package com.rallavik.app.common.entity

import com.rallavik.app.common.base.BaseEntity

class CourseEntity : BaseEntity() {
    var data: List<CourseBean> = emptyList()
}
