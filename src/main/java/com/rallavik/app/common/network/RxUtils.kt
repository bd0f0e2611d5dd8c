package com.rallavik.app.common.network

import com.rallavik.app.common.base.BaseEntity
import com.rallavik.app.common.entity.event.ReloginEvent
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus

object RxUtils {

    /**
     * Runs the request on the io scheduler, delivers on the main thread, and turns a response
     * whose code is not 0 into an ApiError with the server's code and message; code 400 (login
     * expired) also posts ReloginEvent.
     */
    fun <T : BaseEntity> resultHandler(): ObservableTransformer<T, T> {
        // subscribeOn and the code check come before observeOn, so only delivery moves to the main
        // thread. The flatMap, and so the ReloginEvent post, run on the io scheduler.
        return ObservableTransformer { upstream ->
            upstream.subscribeOn(Schedulers.io())
                .flatMap { entity ->
                    if (entity.code == 0) {
                        Observable.just(entity)
                    } else {
                        // Posted before the error is emitted, so handlers run even if the
                        // subscriber ignores the error.
                        if (entity.code == 400) EventBus.getDefault().post(ReloginEvent())
                        Observable.error<T>(ApiError(entity.code, entity.message))
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
        }
    }
}
