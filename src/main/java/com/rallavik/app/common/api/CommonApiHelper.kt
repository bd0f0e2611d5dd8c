/*
 * Builds a CommonApi proxy through RetrofitHelper.createApi with a fixed base URL, against which
 * every relative path in CommonApi resolves.
 */
package com.rallavik.app.common.api

import com.rallavik.app.common.network.RetrofitHelper

object CommonApiHelper {
    fun getCommonApi(): CommonApi {
        return RetrofitHelper.createApi(
            CommonApi::class.java,
            "https://wx.example"
        )
    }
}
