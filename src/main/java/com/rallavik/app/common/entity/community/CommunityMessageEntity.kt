/*
 * Response whose data is a list of community messages.
 */
package com.rallavik.app.common.entity.community

import com.rallavik.app.common.base.BaseEntity

class CommunityMessageEntity : BaseEntity() {
    /**
     * A MutableList backed by an ArrayList, so callers can add or remove entries in place.
     */
    var data: MutableList<DataBean> = ArrayList()

    class DataBean {
        var id: Int = 0
        // An Int, not a Boolean, so callers compare it with a number.
        var read: Int = 0
        var topic_id: Int = 0
        var topic_post_id: Int = 0
        /** "comment" or "reply" */
        var type: String = ""
        var content: String = ""
        var user_name: String = ""
        var created_at: String = ""
    }
}
