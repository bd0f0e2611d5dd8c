/*
 * A notice with its text, creation time and view and favorite counts.
 */
package com.rallavik.app.common.entity

class NoticeBean {
    var id: Int = 0
    var title: String = ""
    var content: String = ""
    var created_at: String = ""
    var view_count: Int = 0
    var favorite_count: Int = 0
}
