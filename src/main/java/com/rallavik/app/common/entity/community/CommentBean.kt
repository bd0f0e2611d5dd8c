/*
 * A comment with its author, the author it answers, and its nested replies.
 */
package com.rallavik.app.common.entity.community

/**
 * A comment on a post; comments holds its replies.
 */
class CommentBean {
    var id: String = ""
    var user_id: String = ""
    var user_name: String = ""
    var to_user_name: String = ""
    var content: String = ""
    var created_at: String = ""
    var parent_id: String = ""
    var top_id: String = ""
    /**
     * Holds CommentBean again, so replies have the same shape as top-level comments and can be
     * nested to any depth.
     */
    var comments: List<CommentBean> = emptyList()
    var user_info: UserInfoBean = UserInfoBean()

    /**
     * A separate nested type; it is not the entity package's UserInfoBean and is not stored in the
     * database.
     */
    class UserInfoBean {
        var id: Int = 0
        var userId: Int = 0
        var name: String = ""
        var avatar: String = ""
        var sex: Int = 0
        var tags: String = ""
        var highschool: String = ""
    }
}
