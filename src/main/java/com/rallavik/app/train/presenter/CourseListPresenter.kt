/*
 * Builds a filtered, paged course list query from filter state held in the presenter and delivers
 * the results to the list view. The toggle and price setters change that state, update the view's
 * filter highlights, show the loading view and start a refresh; setLowerPrice alone only stores
 * its value. getCourseList sends only non-empty filters, clears the list before a refreshed page
 * is set, and advances the page counter on success.
 */
package com.rallavik.app.train.presenter

import android.text.TextUtils
import com.rallavik.app.common.base.BasePresenter
import com.rallavik.app.common.network.RxUtils
import com.rallavik.app.train.contract.TrainContract
import com.rallavik.app.train.model.CourseListModel

class CourseListPresenter : BasePresenter<TrainContract.ICourseListView>() {

    companion object {
        const val ASC = "asc" //正序
        const val DESC = "desc" //倒序
        const val HAS_COUPON = "1" //有优惠券
        const val NO_COUPON = "0" //无优惠券
    }

    private var soldCount: String = "" // 空：不排序，desc：倒序

    private var hasCoupon: String = "" //空：所有课程，1：优惠券课程

    private var lowerPrice: String = "" //价格区间  === 最低价
    private var upperPrice: String = "" //价格区间  === 最高价
    private var typeId: String = "" //课程类型

    /**
     * Page for the next request; a refresh resets it to 1. For example, a refresh requests page 1,
     * and the next load-more then requests page 2.
     */
    private var page: Int = 1


    private val mModel: CourseListModel by lazy { CourseListModel() }

    fun setTypeId(typeId: String) {
        this.typeId = typeId
    }

    fun getCourseList(searchContent: String, isRefresh: Boolean) {
        checkViewAttached()
        if (isRefresh) {
            page = 1
        }
        val queryMap = HashMap<String, String>()
        queryMap["page"] = page.toString()
        // A typeId of "1" is treated like no type at all, so typeId "1" sends no type_id while "3"
        // sends type_id=3.
        if (typeId.isNotEmpty() && !TextUtils.equals("1", typeId)) queryMap["type_id"] = typeId
        if (hasCoupon.isNotEmpty()) queryMap["has_coupon"] = hasCoupon
        if (soldCount.isNotEmpty()) queryMap["sold_count"] = soldCount
        if (lowerPrice.isNotEmpty()) queryMap["lower_price"] = lowerPrice
        if (upperPrice.isNotEmpty()) queryMap["upper_price"] = upperPrice
        if (searchContent.isNotEmpty()) queryMap["keyword"] = searchContent
        val disposable = mModel.loadCourseList(queryMap)
                .compose(RxUtils.resultHandler())
                .doFinally {
                    // Runs whether the request succeeds, fails or is disposed, so the refresh
                    // indicator, loading view and loading dialog are dismissed in every case.
                    mView?.setFinishRefresh()
                    mView?.hideLoadingView()
                    mView?.hideLoadingDialog()
                }
                .subscribe({
                    page++
                    //如果是刷新就直接清空现有数据
                    if (isRefresh) {
                        mView?.clearCourseList()
                    }
                    mView?.setCourseList(it.data)
                }, {
                    //刷新请求失败时不提示加载更多失败
                    if (!isRefresh) {
                        mView?.setCourseListLoadMoreFail()
                    }
                    errorHandler(it)
                })
        addSubscription(disposable)
    }

    /**
     * Only stores the lower bound. No request is made until setUpperPrice is called, which then
     * reloads with both bounds.
     */
    fun setLowerPrice(priceText: String) {
        lowerPrice = priceText
    }

    fun setUpperPrice(searchContent: String, priceText: String) {
        upperPrice = priceText
        // The filter highlight is on when either price bound is non-empty.
        if (lowerPrice.isEmpty() && upperPrice.isEmpty())
            mView?.setSelectFiltrate(false)
        else
            mView?.setSelectFiltrate(true)
        mView?.showLoadingView()
        getCourseList(searchContent, true)
    }

    private var isSoldCount = false

    fun setDescSoldCount(searchContent: String) {
        // Each call flips the state: the first call sorts by sales descending, and the next call
        // clears the sort.
        isSoldCount = !isSoldCount
        if (isSoldCount)
            soldCount = DESC
        else
            soldCount = ""

        mView?.setSelectSoldCount(isSoldCount)
        mView?.showLoadingView()
        getCourseList(searchContent, true)

    }

    private var isHasCoupon = false

    fun setHasCoupon(searchContent: String) {
        // Each call flips between showing coupon-only courses and showing all courses.
        isHasCoupon = !isHasCoupon
        if (isHasCoupon)
            hasCoupon = HAS_COUPON
        else
            hasCoupon = ""

        mView?.setSelectCoupon(isHasCoupon)
        mView?.showLoadingView()
        getCourseList(searchContent, true)

    }
}
