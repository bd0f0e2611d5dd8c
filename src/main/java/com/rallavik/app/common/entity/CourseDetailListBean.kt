package com.rallavik.app.common.entity

import java.io.Serializable

/**
 * One group of an organization's courses. Serializable: it travels in fragment arguments.
 */
class CourseDetailListBean : Serializable {
    var title: String = ""
    /**
     * CourseBean is Serializable, so this whole list can travel in arguments.
     */
    var courses: List<CourseBean> = emptyList()
}
