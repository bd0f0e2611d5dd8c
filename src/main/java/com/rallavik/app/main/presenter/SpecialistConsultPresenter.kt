/*
 * Loads the specialist list page by page: page holds the next page to request, is reset to 1 on
 * refresh and is advanced only after a successful load. For example, a refresh requests page 1 and
 * leaves page at 2, so the next load-more asks for page 2. A failed load keeps page unchanged, so
 * a retry repeats the same page.
 */
package com.rallavik.app.main.presenter

import com.rallavik.app.common.base.BasePresenter
import com.rallavik.app.common.network.RxUtils
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.model.gaokao.SpecialistConsultModel

class SpecialistConsultPresenter:BasePresenter<GaoKaoContract.ISpecialistConsultView>() {

    private val mModel by lazy { SpecialistConsultModel() }
    private var page = 1
    private var pageSize = 10

    /**
     * 加载专家列表
     * @param isRefresh Boolean
     */
    fun loadSpecailistData(isRefresh: Boolean){
        checkViewAttached()
        if (isRefresh)page = 1
        val params = HashMap<String, String>()
        params["page"] = page.toString()
        val subscription = mModel.loadSpecialistConsultList(params)
                .compose(RxUtils.resultHandler())
                .doFinally {
                    // This runs after either success or error, so the loading view and the refresh
                    // indicator are dismissed in both cases.
                    mView?.hideLoadingView()
                    mView?.setFinishRefresh()
                }.subscribe({
                    page++
                    if (isRefresh)mView?.clearSpecialistList()
                    mView?.setSpecialistList(it.data)
                },{
                    errorHandler(it)
                    if (!isRefresh)mView?.setLoadMoreFail()
                })
        addSubscription(subscription)
    }


}
