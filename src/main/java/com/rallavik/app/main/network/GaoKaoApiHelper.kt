/*
 * Supplies a GaoKaoApi built by RetrofitHelper.createApi against one fixed base address.
 */
package com.rallavik.app.main.network

import com.rallavik.app.common.network.RetrofitHelper

/**
 * 高考相关的网络工具类
 */
object GaoKaoApiHelper {
    fun getGaoKaoApi(): GaoKaoApi {
        return RetrofitHelper.createApi(GaoKaoApi::class.java, "https://app.example")
    }
}
