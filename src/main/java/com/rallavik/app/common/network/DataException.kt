package com.rallavik.app.common.network

/**
 * 来自后台的异常
 * @param message  后台给出的异常（包含异常code）
 */
class DataException(override val message: String) : CustomException()
