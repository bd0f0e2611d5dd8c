/*
 * Carries a numeric error code and message as an unchecked exception.
 */
package com.rallavik.app.common.network

data class ApiError(val errorCode: Int, val errorMsg: String) : RuntimeException()
