/*
 * A post with its text, images, comment count, pin flag and author.
 */
package com.rallavik.app.common.entity.community

/**
 * A post in a community.
 */
class PostBean {
    /**
     * The ids are strings, while user_id is an Int, so comparisons need matching types.
     */
    var id: String = ""
    var topic_id: String = ""
    var user_id: Int = 0
    var content: String = ""
    /**
     * One string per image; an empty list means the post has no images.
     */
    var img: List<String> = emptyList()
    var created_at: String = ""
    var comment_count: Int = 0
    var is_top: Int = 0
    var user_info: UserInfoBean = UserInfoBean()

    /**
     * A separate nested type from CommentBean's UserInfoBean; this one has no id field.
     */
    class UserInfoBean {
        var userId: Int = 0
        var name: String = ""
        var avatar: String = ""
        var sex: Int = 0
        var tags: String = ""
        var highschool: String = ""
    }
}
