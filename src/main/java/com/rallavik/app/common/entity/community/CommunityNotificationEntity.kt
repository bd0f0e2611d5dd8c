/*
 * Response with a list of community notifications.
 */
package com.rallavik.app.common.entity.community

import com.rallavik.app.common.base.BaseEntity

class CommunityNotificationEntity : BaseEntity() {
    var data: List<DataBean> = emptyList()

    class DataBean {
        /** "communityId,postId" */
        var able_id: String = ""
        var title: String = ""
        var content: String = ""
        var created_at: String = ""
    }
}
