/*
 * Base presenter that holds the attached view and a CompositeDisposable of subscriptions. Call
 * attachView before anything that needs the view. detachView drops the view and cancels pending
 * subscriptions.
 */
package com.rallavik.app.common.base

import com.rallavik.app.common.network.ErrorHandler

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.lang.ref.WeakReference

abstract class BasePresenter<V : IBaseView> : IBasePresenter<V> {

    var mView: V? = null

    private var viewWrf: WeakReference<V>? = null

    var mCompositeDisposable: CompositeDisposable = CompositeDisposable()

    override fun attachView(view: V) {
        viewWrf = WeakReference(view)
        // mView keeps a strong reference, so the weak reference alone does not let the view be
        // collected while it is attached.
        mView = viewWrf!!.get()
    }

    override fun detachView() {
        viewWrf?.clear()
        mView = null
        if (!mCompositeDisposable.isDisposed) {
            // It uses clear rather than dispose, so the same container still accepts subscriptions
            // after a later attachView.
            mCompositeDisposable.clear()
        }
    }

    fun errorHandler(e: Throwable) {
        val apiError = ErrorHandler.handle(e)
        mView?.setRequestError(apiError.errorCode, apiError.errorMsg)
    }

    private val isViewAttached: Boolean
        get() = mView != null

    fun checkViewAttached() {
        if (!isViewAttached) throw ViewNotAttchedException()
    }

     fun addSubscription(disposable: Disposable) {
        mCompositeDisposable.add(disposable)
    }
}
