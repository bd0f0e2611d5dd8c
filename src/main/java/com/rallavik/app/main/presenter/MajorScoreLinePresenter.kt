/*
 * Drives a college's major score-line screen: a cached list of major categories feeds a picker
 * dialog, the picked category becomes the type filter, and score data for one college is loaded
 * page by page. majorFilterList, currentMajorId and page are shared across calls. page resets to 1
 * on a refresh and advances only after a successful load, so later load-more calls keep the last
 * chosen filter.
 */
package com.rallavik.app.main.presenter

import com.rallavik.app.common.base.BasePresenter
import com.rallavik.app.common.network.RxUtils
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.entity.DirBean
import com.rallavik.app.main.network.GaoKaoApiHelper

import java.util.HashMap

class MajorScoreLinePresenter : BasePresenter<GaoKaoContract.IMajorScoreLineView>() {

    /**
     * Category cache, filled by requestMajorFilterV2 with a locally built "全部专业" entry placed
     * ahead of the server's categories.
     */
    private val majorFilterList by lazy {
        ArrayList<DirBean>()
    }
    /**
     * While empty, no type_id is sent, so the request is not filtered by category.
     */
    private var currentMajorId = ""

    // 专业分数线参数
    private var page = 1
    private var pageSize = 15


    /**
     * 选择板块
     */
    fun getMajorFilter() {
        // The network is hit only while the cache is empty; later calls reopen the dialog straight
        // from the cache.
        if (majorFilterList.isEmpty())
            requestMajorFilterV2()
        else
            mView?.showMajorFilterDialog(majorFilterList)
    }

    /**
     * 请求板块数据
     */
    private fun requestMajorFilterV2() {
        mView?.showLoadingDialog()
        val disposable = GaoKaoApiHelper.getGaoKaoApi()
            .getMajorFilterV2()
            .compose(RxUtils.resultHandler())
            .doFinally {
                mView?.hideLoadingDialog()
            }
            .subscribe({
                // Clearing first stops a repeated fetch from duplicating entries.
                if (majorFilterList.isNotEmpty())
                    majorFilterList.clear()
                val bean = DirBean()
                bean.name = "全部专业"
                majorFilterList.add(bean)
                majorFilterList.addAll(it.data)
                mView?.showMajorFilterDialog(majorFilterList)
            }, {
                errorHandler(it)
            })
        addSubscription(disposable)
    }

    /**
     * 选择专攻领域
     */
    fun setSelectMajorPosition(position: Int, collegeId:Int) {
        if (majorFilterList.isEmpty()) return
        // position indexes the cache including the prepended entry; a null id becomes "" below,
        // which drops the type_id filter.
        val id = majorFilterList[position].id
        currentMajorId = id ?: ""
        requestMajorAdmissionScore(collegeId, isRefresh = true)
    }

    /**
     * 高校录取分数指数 数据
     */
    fun requestMajorAdmissionScore(collegeId: Int, isRefresh: Boolean = false, isFirst: Boolean = false) {
        // isFirst uses the full-screen loading view; isRefresh uses the dialog and rewinds paging
        // to the first page.
        if (isFirst) mView?.showLoadingView()
        if (isRefresh) {
            mView?.showLoadingDialog()
            page = 1
        }

        val p = HashMap<String, String>()
        p["college_id"] = collegeId.toString()
        if (currentMajorId.isNotEmpty()) p["type_id"] = currentMajorId
        p["page"] = page.toString()
        p["per_page"] = pageSize.toString()

        val disposable = GaoKaoApiHelper.getGaoKaoApi()
            .getCollegeSpecialtyEnrollmentV2(p)
            .compose(RxUtils.resultHandler())
            .doFinally {
                mView?.hideLoadingView()
                mView?.hideLoadingDialog()
            }
            .subscribe({
                // After the first page loads, page becomes 2, so the next load-more asks for page
                // 2 with per_page 15.
                page++
                if (isRefresh)
                    // Only a refresh replaces the existing rows; load-more appends to them.
                    mView?.clearMajorScoreLineData()
                mView?.setMajorScoreLineData(it.data)
            }, {
                // The failure callback fires only for load-more; page was not advanced, so a retry
                // requests the same page.
                if (!isRefresh)
                    mView?.setLoadMajorScoreLineFail()
                errorHandler(it)
            })
        addSubscription(disposable)
    }
}
