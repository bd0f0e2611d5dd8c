/*
 * Fetches the notice list for a tab one page at a time, with page holding the next page number to
 * request. A refresh resets page to 1 and clears the view's list before filling it. A load-more
 * requests the current page and adds its result to the list.
 */
package com.rallavik.app.main.presenter

import com.rallavik.app.common.base.BasePresenter
import com.rallavik.app.common.network.RxUtils
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.model.gaokao.GaoKaoModel

class NoticeListPresenter : BasePresenter<GaoKaoContract.INoticeListView>() {
    private val gaokaoModel by lazy { GaoKaoModel() }
    private var page = 1

    /**
     * 获取通知公告列表
     * @param isRefresh Boolean 是否是刷新
     * @param tabString String 标签
     */
    fun getNoticeList(isRefresh: Boolean, tabString: String) {
        checkViewAttached()
        if (isRefresh) {
            page = 1
        }
        val disposable = gaokaoModel.loadNoticeList(tabString, page)
            .compose(RxUtils.resultHandler())
            .doFinally {
                // This runs after both success and failure, so the loading and refresh indicators
                // always stop.
                mView?.hideLoadingView()
                mView?.setFinishRefresh()
            }
            .subscribe({
                // The page advances only on success, so calls walk 1, 2, 3 and a failed load-more
                // retries the same page.
                page++
                if (isRefresh) {
                    mView?.clearList()
                }
                mView?.setNoticeList(it.data)
            },{
                // Only a failed load-more is reported through setLoadMoreFail. A failed refresh
                // goes to errorHandler alone.
                if (!isRefresh) {
                    mView?.setLoadMoreFail()
                }
                errorHandler(it)
            })
        addSubscription(disposable)
    }
}
