package com.rallavik.app.common.entity

/**
 * One evaluation of a course; reply is the organization's answer, null or empty when there is none.
 */
class CourseEvaluateBean {
    /**
     * An empty UserBean when the key is absent, so name and avatar read as "".
     */
    var user: UserBean = UserBean()
    var content: String = ""
    var created_at: String = ""
    var reply: String? = null

    class UserBean {
        var name: String = ""
        var avatar: String = ""
    }
}
