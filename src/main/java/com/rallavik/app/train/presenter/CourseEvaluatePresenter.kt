/*
 * Loads course evaluations page by page for one course id and pushes each page to the attached
 * view. The loading view is shown only when the load is a refresh.
 */
package com.rallavik.app.train.presenter

import com.rallavik.app.common.base.BasePresenter
import com.rallavik.app.common.network.RxUtils
import com.rallavik.app.train.contract.TrainContract
import com.rallavik.app.train.model.CourseEvaluateModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CourseEvaluatePresenter : BasePresenter<TrainContract.ICourseEvaluateView>() {

    private val mModel: CourseEvaluateModel by lazy { CourseEvaluateModel() }

    /**
     * Page for the next request. A refresh resets it to 1, and it advances only after a successful
     * load, so a failed load retries the same page.
     */
    private var page: Int = 1

    fun getCourseEvaluateData(id: Int, isRefresh: Boolean) {
        checkViewAttached()
        if (isRefresh) {
            mView?.showLoadingView()
            page = 1
        }

        val disposable = mModel.loadEvaluateData(id, page)
                .subscribeOn(Schedulers.io())
                .compose(RxUtils.resultHandler())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    // Hides only what the refresh showed, because a load-more call never shows the
                    // loading view.
                    if (isRefresh) {
                        mView?.hideLoadingView()
                    }
                }
                .subscribe({
                    page++
                    mView?.setCourseEvaluateData(it.data)
                }, {
                    mView?.setCourseEvaluateLoadMoreFail()
                })
        addSubscription(disposable)
    }
}
