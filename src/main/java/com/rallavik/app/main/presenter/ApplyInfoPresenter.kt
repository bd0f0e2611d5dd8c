/*
 * Submits a college application through ApplyModel. A loading dialog shows until the call ends,
 * then the presenter broadcasts ApplyCollegeSuccessEvent and notifies the view, or hands the error
 * to errorHandler.
 */
package com.rallavik.app.main.presenter

import com.rallavik.app.common.base.BasePresenter
import com.rallavik.app.common.network.RxUtils
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.entity.event.ApplyCollegeSuccessEvent
import com.rallavik.app.main.model.gaokao.ApplyModel

import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus

class ApplyInfoPresenter : BasePresenter<GaoKaoContract.IApplyView>() {

    private val mModel by lazy { ApplyModel() }

    fun commitApplyInfo(requestBody: RequestBody) {
        checkViewAttached()
        mView?.showLoadingDialog()

        val disposable = mModel.commitInfo(requestBody)
                .compose(RxUtils.resultHandler())
                .doFinally {
                    // doFinally runs on success, on error and on disposal, so the dialog is hidden
                    // in every case.
                    mView?.hideLoadingDialog()
                }
                .subscribe({
                    // The event is posted even when mView is null, so other subscribers still
                    // learn of the submission.
                    EventBus.getDefault().post(ApplyCollegeSuccessEvent())
                    mView?.applyCommitSuccess()
                }, {
                    errorHandler(it)
                })
        // Tracked so the base presenter can dispose the request.
        addSubscription(disposable)
    }


}
