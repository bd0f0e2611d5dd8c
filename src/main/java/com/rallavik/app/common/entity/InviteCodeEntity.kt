/*
 * Response whose data is a single DataBean holding a url, a qrcode and a wechat_code.
 */
package com.rallavik.app.common.entity

import com.rallavik.app.common.base.BaseEntity

class InviteCodeEntity : BaseEntity() {
    var data: DataBean = DataBean()

    class DataBean {
        var url: String = ""
        var qrcode: String = ""
        var wechat_code: String = ""
    }
}
