package com.rallavik.app.common.entity

import com.rallavik.app.common.base.BaseEntity

/**
 * Response whose data is a list of T (the course groups of an organization).
 */
class CourseListEntity<T> : BaseEntity() {
    /**
     * T is erased, so the element type comes from the caller's declared type.
     */
    var data: List<T> = emptyList()
}
