package com.rallavik.app.common.entity

import com.google.gson.annotations.SerializedName

/**
 * Order answer: action is set when points paid it all, ali is the Alipay order string, weacht the
 * WeChat Pay request.
 */
class PayData {
    /**
     * Null unless points paid the whole order.
     */
    var action: String? = null
    var ali: String = ""
    var weacht: WeChat = WeChat()

    class WeChat {
        var appid: String = ""
        var partnerid: String = ""
        var prepayid: String = ""
        // package is a Kotlin keyword, so the property is packageX. The annotation keeps the JSON
        // key "package".
        @SerializedName("package")
        var packageX: String = ""
        var noncestr: String = ""
        var timestamp: String = ""
        var sign: String = ""
    }
}
