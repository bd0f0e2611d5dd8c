/*
 * Drives a live-stream list screen: it loads pages of live entries for a given status and lets the
 * user favorite, unfavorite or share one selected entry. The page counter moves forward only after
 * a successful load and goes back to 1 on refresh. setCollectState stores the selected entry and
 * opens the dialog. It must run before changeCollectState or shareLive, which return silently
 * while no entry is stored. A successful favorite request updates the entry's is_favorite flag in
 * place, so the next dialog for that entry shows the new state.
 */
package com.rallavik.app.main.presenter

import android.app.Activity

import com.rallavik.app.common.base.BasePresenter
import com.rallavik.app.common.entity.LiveEntity
import com.rallavik.app.common.network.RxUtils
import com.rallavik.app.common.utils.ShareUtil
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.model.gaokao.LiveModel
import com.rallavik.app.main.model.gaokao.UniversityDetailModel

class LivePresenter : BasePresenter<GaoKaoContract.ILiveView>() {

    /**
     * Set only by setCollectState and never cleared, so it keeps pointing at the last entry
     * chosen.
     */
    private var currentLiveBean: LiveEntity.DataBean? = null

    private val liveModel by lazy { LiveModel() }

    private val collegeDetailModel by lazy { UniversityDetailModel() }

    private var page = 1
    private var pageSize = 10

    fun loadLiveListData(status: Int, isRefresh: Boolean) {
        checkViewAttached()
        // A refresh restarts at page 1, while a load-more keeps the counter; after two successful
        // loads, for example, the next load-more asks for page 3.
        if (isRefresh)
            page = 1
        val disposable = liveModel.loadLiveData(status, page)
                .compose(RxUtils.resultHandler())
                .doFinally { mView?.hideLoadingView() }
                .subscribe({
                    // The counter moves only on success, so a failed load-more asks for the same
                    // page again next time.
                    page++
                    if (isRefresh) {
                        // The old items are cleared only once refreshed data has arrived, so a
                        // failed refresh leaves the current list on screen.
                        mView?.clearLiveList()
                        mView?.setFinishRefresh()
                    }
                    mView?.setLiveListData(it.data)
                }, {
                    // On failure this ends whichever indicator is running, the refresh spinner or
                    // the load-more footer.
                    if (isRefresh)
                        mView?.setFinishRefresh()
                    else
                        mView?.setLoadMoreFail()
                    errorHandler(it)
                })
        addSubscription(disposable)
    }

    /**
     * 添加收藏状态
     * @param live liveBean
     */
    fun requestAddCollectState(live: LiveEntity.DataBean) {
        checkViewAttached()
        val disposable = collegeDetailModel.addCollect("live", live.id.toString())
                .compose(RxUtils.resultHandler())
                .subscribe({
                    // This changes the shared entry object, so a later setCollectState for it
                    // reports it as favorited.
                    live.is_favorite = 1
                    mView?.showCollectSuccess()
                }, {
                    errorHandler(it)
                })
        addSubscription(disposable)
    }

    /**
     * 取消收藏状态
     * @param live liveBean
     */
    fun requestCancelCollectState(live: LiveEntity.DataBean) {
        checkViewAttached()
        val disposable = collegeDetailModel.cancelCollect("live", live.id.toString())
                .compose(RxUtils.resultHandler())
                .subscribe({
                    live.is_favorite = 0
                    mView?.showCollectCancel()
                }, {
                    errorHandler(it)
                })
        addSubscription(disposable)
    }

    /**
     * 设置当前直播并显示收藏或分享弹窗
     */
    fun setCollectState(liveData: LiveEntity.DataBean) {
        currentLiveBean = liveData
        mView?.showCollectOrShareDialog(liveData.is_favorite == 1)
    }

    fun changeCollectState(isCollect: Boolean) {
        // isCollect is the current state, so true leads to a cancel request and false to an add
        // request.
        val liveBean = currentLiveBean ?: return
        if (isCollect) {
            requestCancelCollectState(liveBean)
        } else {
            requestAddCollectState(liveBean)
        }
    }

    fun shareLive(activity: Activity) {
        val liveBean = currentLiveBean ?: return
        ShareUtil.shareWeb(activity, liveBean.url, liveBean.title, liveBean.desc)
    }
}
