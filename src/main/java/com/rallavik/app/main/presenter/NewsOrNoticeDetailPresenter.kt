/*
 * Loads the detail of a major news item, a notice or a college news item through the model and
 * hands it to the attached view. It also keeps the like state of the shown item. The two news
 * loaders seed isPraise and praiseCount from the response. clickPraise then reads isPraise to pick
 * the like or unlike request, and on success that request moves the count by one and updates the
 * view. Every request checks the view is attached, sends errors to errorHandler and registers its
 * disposable with addSubscription.
 */
package com.rallavik.app.main.presenter

import com.rallavik.app.common.base.BasePresenter
import com.rallavik.app.common.network.RxUtils
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.model.gaokao.NewsOrNoticeDetailModel

class NewsOrNoticeDetailPresenter : BasePresenter<GaoKaoContract.INewsOrNoticeDetailView>() {
    private val mModel by lazy { NewsOrNoticeDetailModel() }
    /**
     * Whether the shown item is liked. It is set from the loaded detail and flipped only after a
     * like or unlike request succeeds, so clickPraise always acts on the last confirmed state.
     */
    private var isPraise = false
    /**
     * Seeded from favorite_count. For example, 5 becomes 6 after a successful like and returns to
     * 5 after a successful unlike.
     */
    private var praiseCount = 0

    /**
     * 获取专业资讯详情数据
     * @param majorId Int 专业资讯Id
     */
    fun getMajorNewsDetailData(majorId: Int) {
        checkViewAttached()
        mView?.showLoadingView()
        val disposable = mModel.loadMajorNewsDetailData(majorId)
            .compose(RxUtils.resultHandler())
            .subscribe({
                mView?.hideLoadingView()
                // With null data the view gets nothing, and isPraise and praiseCount keep their
                // earlier values.
                if (it.data != null) {
                    mView?.setMajorNewsDetailData(it.data)
                    praiseCount = it.data!!.favorite_count
                    // An is_favorite of 1 means liked. Any other value counts as not liked.
                    isPraise = it.data!!.is_favorite == 1
                    mView?.setPraiseState(isPraise)
                }
            },{
                errorHandler(it)
            })
        addSubscription(disposable)
    }

    /**
     * 点赞操作
     * @param newsId Int 咨询Id
     * @param praiseType String 点赞类型
     */
    fun clickPraise(newsId: Int, praiseType: String) {
        // The choice rests only on local state. Before any detail has loaded, isPraise is still
        // false, so this sends a like request.
        if (isPraise) {
            requestClickCancelPraise(newsId, praiseType)
        } else {
            requestClickPraise(newsId, praiseType)
        }
    }

    /**
     * 请求点赞接口
     * @param newsId Int 咨询Id
     * @param praiseType String 点赞类型
     */
    fun requestClickPraise(newsId: Int, praiseType: String) {
        checkViewAttached()
        // Like and unlike send the same two fields. The item_type value is one of the companion
        // constants.
        val paramMap = mutableMapOf<String, String>()
        paramMap["item_type"] = praiseType
        paramMap["item_id"] = newsId.toString()
        val disposable = mModel.clickPraise(paramMap)
            .compose(RxUtils.resultHandler())
            .subscribe({
                mView?.setPraiseState(true)
                // The count and state change only in the success callback, so a failed request
                // leaves both unchanged.
                praiseCount++
                mView?.setPraiseCount(praiseCount.toString())
                isPraise = true
            },{
                errorHandler(it)
            })
        addSubscription(disposable)
    }

    /**
     * 请求取消点赞接口
     * @param newsId Int 资讯Id
     * @param praiseType String 点赞类型
     */
    fun requestClickCancelPraise(newsId: Int, praiseType: String) {
        checkViewAttached()
        val paramMap = mutableMapOf<String, String>()
        paramMap["item_type"] = praiseType
        paramMap["item_id"] = newsId.toString()
        val disposable = mModel.clickCancelPraise(paramMap)
            .compose(RxUtils.resultHandler())
            .subscribe({
                mView?.setPraiseState(false)
                // For example, a count of 6 drops to 5, and the view shows the new number as a
                // string.
                praiseCount--
                mView?.setPraiseCount(praiseCount.toString())
                isPraise = false
            },{
                errorHandler(it)
            })
        addSubscription(disposable)
    }

    /**
     * 获取通知公告详情数据
     * @param noticeId Int 通知公告Id
     */
    fun getNoticeDetailData(noticeId: Int) {
        checkViewAttached()
        val disposable = mModel.loadNoticeDetailData(noticeId)
            .compose(RxUtils.resultHandler())
            .doFinally {
                mView?.hideLoadingView()
            }
            .subscribe({
                mView?.setNoticeNewsDetailData(it.data!!)
            },{
                errorHandler(it)
            })
        addSubscription(disposable)
    }

    /**
     * 获取大学资讯详情
     * @param newsId Int 资讯Id
     */
    fun getCollegeNewsDetail(newsId: Int) {
        checkViewAttached()
        val disposable = mModel.loadCollegeNewsDetailData(newsId)
            .compose(RxUtils.resultHandler())
            .doFinally {
                mView?.hideLoadingView()
            }
            .subscribe({
                mView?.setCollegeNewsDetailData(it.data!!)
                praiseCount = it.data!!.favorite_count
                isPraise = it.data!!.is_favorite == 1
                mView?.setPraiseState(isPraise)
            },{
                errorHandler(it)
            })
        addSubscription(disposable)
    }

    /**
     * These values are sent as item_type: PRAISE_COLLEGE_NEWS for college news and
     * PRAISE_MAJAR_NEWS for major news.
     */
    companion object {
        /**
         * 大学资讯点赞类型
         */
        const val PRAISE_COLLEGE_NEWS = "news"

        /**
         * 资讯点赞类型
         */
        const val PRAISE_MAJAR_NEWS = "specialty_news"
    }
}
