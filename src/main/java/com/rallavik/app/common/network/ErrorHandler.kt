package com.rallavik.app.common.network

import com.google.gson.JsonParseException
import io.reactivex.exceptions.CompositeException
import retrofit2.HttpException
import java.io.IOException

object ErrorHandler {

    /**
     * Maps a failed request to the code and message the views show: server errors keep theirs,
     * connection failures are NETWORK_ERROR, unreadable bodies SERVER_ERROR. Requests merged with
     * delayed errors fail together: the first of their failures is shown.
     */
    fun handle(e: Throwable): ApiError {
        // ApiError is checked first so a server code from resultHandler passes through untouched.
        // A composite is unwrapped recursively, so nested composites also reach their first cause.
        return when (e) {
            is ApiError -> e
            is CompositeException -> handle(e.exceptions.first())
            is HttpException -> ApiError(ErrorStatus.SERVER_ERROR, "服务器异常(${e.code()})")
            is IOException -> ApiError(ErrorStatus.NETWORK_ERROR, "网络连接异常")
            is JsonParseException -> ApiError(ErrorStatus.SERVER_ERROR, "数据解析异常")
            else -> ApiError(ErrorStatus.UNKNOWN_ERROR, e.message ?: "未知错误")
        }
    }
}
