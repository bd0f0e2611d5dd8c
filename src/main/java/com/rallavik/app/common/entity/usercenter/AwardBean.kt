package com.rallavik.app.common.entity.usercenter

/**
 * A prize the user won; status is "unreceived", "apply", "empty" or received.
 */
class AwardBean {
    var id: String = ""
    var title: String = ""
    var type: String = ""
    /**
     * Compared as plain strings; anything other than the three listed counts as received.
     */
    var status: String = ""
    var created_at: String = ""
}
