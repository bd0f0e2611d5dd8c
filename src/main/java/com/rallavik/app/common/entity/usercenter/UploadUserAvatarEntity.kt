/*
 * Response wrapper that keeps its payload under result, not data, holding a path and a url.
 */
package com.rallavik.app.common.entity.usercenter

import com.rallavik.app.common.base.BaseEntity

class UploadUserAvatarEntity : BaseEntity() {
    var result: ResultBean = ResultBean()

    class ResultBean {
        var path: String = ""
        var url: String = ""
    }
}
