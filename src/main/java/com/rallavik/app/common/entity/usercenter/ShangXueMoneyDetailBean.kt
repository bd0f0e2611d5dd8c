package com.rallavik.app.common.entity.usercenter

/**
 * One line of the coins statement.
 */
class ShangXueMoneyDetailBean {
    var title: String = ""
    var symbol: String = ""
    /**
     * actual_amount stays a string, so parsing never rounds or reformats it.
     */
    var actual_amount: String = ""
    var status_info: String = ""
    var created_at: String = ""
}
