/* Stand-in for RxWeaver's com.github.qingmei2.core.GlobalErrorTransformer (not served): an
 * ObservableTransformer that routes every item through apiErrorDispatcher, every error through
 * networkExceptionDispatcher, and reports the errors that remain to localExceptionDispatcher on the
 * main thread (it shows messages to the user). No retries. */
package com.github.qingmei2.core

import android.os.Handler
import android.os.Looper
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.functions.Function

class GlobalErrorTransformer<T>(
    private val apiErrorDispatcher: (T) -> Observable<T>,
    private val networkExceptionDispatcher: (Throwable) -> Observable<T>,
    private val localExceptionDispatcher: (Throwable) -> Unit
) : ObservableTransformer<T, T> {

    override fun apply(upstream: Observable<T>): ObservableSource<T> =
        upstream
            .flatMap(Function<T, ObservableSource<T>> { apiErrorDispatcher(it) })
            .onErrorResumeNext(Function<Throwable, ObservableSource<out T>> { networkExceptionDispatcher(it) })
            .doOnError { error ->
                val main = Looper.getMainLooper()
                if (Looper.myLooper() == main) localExceptionDispatcher(error)
                else Handler(main).post { localExceptionDispatcher(error) }
            }
}
