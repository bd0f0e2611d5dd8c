/*
 * Builds a GlobalErrorTransformer that checks the code of each BaseEntity response and turns
 * failures into errors the UI can show. The API dispatcher passes code 0 through, signals a
 * relogin on 400, raises TipException on 100 and fails with the server message for any other code.
 * The network dispatcher replaces connection, HTTP and timeout exceptions with Throwables that
 * carry short Chinese messages. The local dispatcher shows a toast on the given activity only for
 * DataException.
 */
package com.rallavik.app.common.network

import android.support.v4.app.FragmentActivity
import android.util.Log
import com.github.qingmei2.core.GlobalErrorTransformer
import com.rallavik.app.common.base.BaseEntity
import com.rallavik.app.common.entity.event.ReloginEvent
import com.rallavik.app.common.utils.CommonUtils
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException

object RxGlobalErrorUtils {

    private const val TAG = "RxGlobalErrorUtils"

    /**
     * A response code of 100 makes the stream fail with TipException.
     */
    private const val BLACK_USER = 100

    private const val parameter_error = 602

    private const val parameter_miss = 601
    /**
     * 服务器状态码，STATUS_OK  : 执行成功
     * STATUS_ERROR：执行异常
     * STATUS_UNAUTHORIZED ：权 限
     */
    private const val STATUS_OK = 0
    private const val STATUS_ERROR = 200
    private const val STATUS_UNAUTHORIZED = 402

    private const val BAD_GATEWAY = 502
    private const val FORBIDDEN = 403
    private const val NOT_FOUND = 404
    private const val REQUEST_TIMEOUT = 408
    private const val GATEWAY_TIMEOUT = 504
    private const val INTERNAL_SERVER_ERROR = 500
    private const val SERVICE_UNAVAILABLE = 503

    /**
     * 按接口返回的code分发结果，并把网络异常转换为提示文字；重试策略使用默认配置
     */
    fun <T : BaseEntity> handleGlobalError(activity: FragmentActivity)
            = GlobalErrorTransformer<T>(
        apiErrorDispatcher = { entity ->
            Log.e("deng", "message=${entity.message}")
            when(entity.code){
                // 400 身份过期，需要重新登录
                400 -> {
                    // The ReloginEvent is posted before the error is emitted, so listeners are
                    // notified whatever the subscriber does with the error.
                    EventBus.getDefault().post(ReloginEvent())
                    Observable.error(Throwable("身份过期，请重新登录！"))
                }
                // TipException carries no message, so subscribers get no text for this case.
                BLACK_USER -> Observable.error(TipException())
                // 0请求成功
                STATUS_OK -> Observable.just(entity)
                // 其他-异常
                else -> Observable.error(Throwable(entity.message))
            }
        },
        networkExceptionDispatcher = {
            when (it) {
                // 网络连接异常
                is ConnectException -> Observable.error(Throwable("网络连接异常"))
                // 网络异常
                is HttpException -> Observable.error(Throwable("网络异常"))
                // 网络连接超时
                is SocketTimeoutException -> Observable.error(Throwable("网络连接超时"))
                // 其他异常均转发
                else -> Observable.error(it)
            }
        },
        localExceptionDispatcher = {
            // 只提示数据异常，其余异常不处理
            when (it) {
                // 数据异常
                is DataException -> {
                    // The toast shows DataException's message. Every other listed type falls into
                    // an empty branch, and types not listed are ignored too.
                    CommonUtils.toast(activity, it.message)
                }
                is LoginStateExpiredException -> {
                }
                is JSONException -> {
                }
                is SocketTimeoutException -> {
                }
                is ConnectException -> {
                }
                is HttpException -> {
                }
                is TipException -> {
                }
            }
        })
}
