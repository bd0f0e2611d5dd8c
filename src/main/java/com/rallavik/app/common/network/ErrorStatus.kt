/*
 * Groups integer error codes for network, server, unknown and province-loading failures.
 */
package com.rallavik.app.common.network

object ErrorStatus {
    //网络异常
    const val NETWORK_ERROR = 1400

    //服务器异常
    const val SERVER_ERROR = 1500

    //未知异常
    const val UNKNOWN_ERROR = 1600

    const val GET_PROVINCE_ERROR = 1700
}
