/*
 * Presenter for the major library screen: each method asks MajorLibModel for data, passes it
 * through RxUtils.resultHandler, forwards the result to the attached view and hands the
 * subscription to addSubscription. The category request uses the full-screen loading view, while
 * the child-list request uses the loading dialog.
 */
package com.rallavik.app.main.presenter

import com.rallavik.app.common.base.BasePresenter
import com.rallavik.app.common.network.RxUtils
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.model.gaokao.MajorLibModel

import java.util.HashMap

class MajorLibPresenter : BasePresenter<GaoKaoContract.IMajorLibView>() {

    /**
     * The model is created on first use, not when the presenter is built.
     */
    private val mModel: MajorLibModel by lazy {
        MajorLibModel()
    }

    /**
     * 获取专业库 分类
     */
    fun getMajorFilter(attr: Int) {
        checkViewAttached()
        mView?.showLoadingView()
        val disposable = mModel.loadMajorFilter(attr)
            .compose(RxUtils.resultHandler())
            .subscribe({ majorFilter ->
                mView?.hideLoadingView()
                mView?.setMajorLibFilterList(majorFilter.data)
            }, { t ->
                errorHandler(t)
            })
        addSubscription(disposable)
    }

    /**
     * 获取专业库 专业列表
     */
    fun getMajorChildList(type: String, position: Int) {
        checkViewAttached()
        mView?.showLoadingDialog()
        val map = HashMap<String, String>()
        map["type"] = type
        // Only the "type" key is sent; position never reaches the server and is passed back to the
        // view so it knows which group the returned list belongs to.
        val disposable = mModel.loadMajorDetailList(map)
            .compose(RxUtils.resultHandler())
            .doFinally {
                mView?.hideLoadingDialog()
            }
            .subscribe({ majorList ->
                mView?.setMajorChildList(majorList.data, position)
                // The list data is set before the view is told to show that position's child list.
                mView?.setShowChildMajorList(position)
            }, { t ->
                errorHandler(t)
            })
        addSubscription(disposable)
    }
}
