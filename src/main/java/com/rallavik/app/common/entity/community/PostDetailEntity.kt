/*
 * Response whose data is one PostBean, empty by default.
 */
package com.rallavik.app.common.entity.community

import com.rallavik.app.common.base.BaseEntity

class PostDetailEntity : BaseEntity() {
    var data: PostBean = PostBean()
}
