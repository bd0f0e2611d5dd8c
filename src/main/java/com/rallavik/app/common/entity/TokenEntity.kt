/*
 * Response whose data holds an access_token and a refresh_token.
 */
package com.rallavik.app.common.entity

import com.rallavik.app.common.base.BaseEntity

class TokenEntity : BaseEntity() {
    var data: DataBean = DataBean()

    class DataBean {
        var access_token: String = ""
        var refresh_token: String = ""
    }
}
