/*
 * Loads a college's news and major lists page by page and passes each page to the attached view.
 * Each list keeps its own page counter. The counter starts at 1 and moves forward only after a
 * successful response, so repeated calls step through the pages. Nothing here resets either
 * counter.
 */
package com.rallavik.app.main.presenter

import com.rallavik.app.common.base.BasePresenter
import com.rallavik.app.common.entity.CommonListEntity
import com.rallavik.app.common.entity.MajorEntity
import com.rallavik.app.common.network.RxUtils
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.entity.NewsBean
import com.rallavik.app.main.model.gaokao.UniversityDetailInfoModel

class UniversityDetailInfoPresenter : BasePresenter<GaoKaoContract.IUniversityDetailInfoView>() {

    private val mModel: UniversityDetailInfoModel by lazy { UniversityDetailInfoModel() }

    /**
     * Next news page to request. Only the success branch below increments it.
     */
    private var newsListPage = 1
    private var majorListPage = 1

    fun getCollegeDetailNewsList(collegeId: Int) {
        checkViewAttached()
        val disposable = mModel.loadCollegeNewsList(collegeId, newsListPage)
            .compose(RxUtils.resultHandler())
            .subscribe({ entity: CommonListEntity<NewsBean> ->
                newsListPage++
                mView?.setCollegeNewsList(entity.data)
                mView?.hideLoadingView()
            }, { e: Throwable ->
                if (newsListPage > 1) {
                    // A page above 1 means an earlier page already loaded, so this is a later-page
                    // failure. If the very first request fails, the counter is still 1 and only
                    // errorHandler runs.
                    mView?.setCollegeNewsListLoadFail()
                }
                errorHandler(e)
            })
        addSubscription(disposable)
    }

    fun getCollegeDetailMajorList(collegeId: Int) {
        checkViewAttached()
        // The major-list request sends its parameters as strings. The first call sends
        // {college_id=12, page=1} for collegeId 12.
        val map = HashMap<String, String>()
        map["college_id"] = collegeId.toString()
        map["page"] = majorListPage.toString()
        val disposable = mModel.loadCollegeMajorList(map)
            .compose(RxUtils.resultHandler())
            .subscribe({ entity: MajorEntity ->
                majorListPage++
                mView?.setCollegeMajorList(entity.data)
                mView?.hideLoadingView()
            }, { e: Throwable ->
                if (majorListPage > 1) {
                    mView?.setCollegeMajorListLoadFail()
                }
                errorHandler(e)
            })
        addSubscription(disposable)
    }
}
