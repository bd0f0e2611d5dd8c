package com.rallavik.app.common.entity.usercenter

import com.rallavik.app.common.base.BaseEntity

/**
 * data is HTML text.
 */
class AboutUsEntity : BaseEntity() {
    /**
     * Empty string when the response carries no data field.
     */
    var data: String = ""
}
