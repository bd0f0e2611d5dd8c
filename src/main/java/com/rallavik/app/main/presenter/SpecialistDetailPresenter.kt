/*
 * Loads one specialist's details and then, on success, the first page of that specialist's
 * evaluations. getSpecialistEvaluateList serves both that first page and later load-more calls.
 * Each call sends the specialist id and the current page as string params, and page advances only
 * on success.
 */
package com.rallavik.app.main.presenter

import com.rallavik.app.common.base.BasePresenter
import com.rallavik.app.common.network.RxUtils
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.model.gaokao.SpecialistDetailModel

class SpecialistDetailPresenter:BasePresenter<GaoKaoContract.ISpecialistDetailView>() {

    private val TAG = "----"

    private val mModel by lazy { SpecialistDetailModel() }
    /**
     * The next page of evaluations; back to 1 on each detail load, whose new adapter starts empty.
     */
    private var page = 1

    fun getSpecialistDetailData(id: Int) {
        checkViewAttached()
        mView?.showLoadingView()
        val sub = mModel.loadSpecialistDetailData(id)
                .compose(RxUtils.resultHandler())
                .subscribe({
                    mView?.hideLoadingView()
                    mView?.setSpecialistDetailData(it.data)
                    //评价列表
                    page = 1
                    // The evaluation list is requested only after the details succeed, so a failed
                    // detail load leaves the evaluations unrequested.
                    getSpecialistEvaluateList(id)
                },{
                    errorHandler(it)
                })
        addSubscription(sub)
    }

    fun getSpecialistEvaluateList(id:Int) {
        checkViewAttached()
        val params = HashMap<String, String>()
        params["specialist_id"] = id.toString()
        params["page"] = page.toString()
        val disposable = mModel.loadSpecialistEvaluateList(params)
                .compose(RxUtils.resultHandler())
                .subscribe({
                    // page advances only here, so after a failure the next call asks for the same
                    // page again. For example, once pages 1 and 2 have loaded, page is 3.
                    page++
                    mView?.setSpecialistEvaluateData(it.data)
                },{
                    errorHandler(it)
                    mView?.setLoadMoreEvaluateFail()
                })
        addSubscription(disposable)
    }

}
