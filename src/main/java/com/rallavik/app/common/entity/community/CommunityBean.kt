/*
 * A community with its title, desc, logo and number of posts.
 */
package com.rallavik.app.common.entity.community

/**
 * A community (topic).
 */
class CommunityBean {
    var id: String = ""
    var title: String = ""
    var desc: String = ""
    var logo: String = ""
    var post_count: Int = 0
}
