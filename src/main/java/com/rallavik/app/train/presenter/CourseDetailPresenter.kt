/*
 * Drives the course detail screen: it loads the course, keeps its coupons for a picker dialog,
 * claims a chosen coupon and toggles the favourite. Each request passes through
 * RxUtils.resultHandler, sends failures to errorHandler and is registered with addSubscription.
 * Call setCollectState from the loaded course before changeCollectState, since the toggle picks
 * add or cancel from that flag.
 */
package com.rallavik.app.train.presenter

import com.rallavik.app.common.base.BasePresenter
import com.rallavik.app.common.entity.CouponsBean
import com.rallavik.app.common.network.RxUtils
import com.rallavik.app.train.contract.TrainContract
import com.rallavik.app.train.model.CourseDetailModel
import com.rallavik.app.train.model.OrganizationDetailModel

/*
 * 文件：CourseDetailPresenter.kt 描述：课程详情P层
 */
class CourseDetailPresenter : BasePresenter<TrainContract.ICourseDetailView>() {
    private val mModel: CourseDetailModel by lazy { CourseDetailModel() }
    /**
     * Only successful add or cancel responses change this flag, so a failed request leaves the
     * previous state.
     */
    private var collectState: Boolean = false
    /**
     * Filled from the detail response and shown as is by getCouponList, which shows an empty list
     * before a course has loaded.
     */
    private val couponsList: ArrayList<CouponsBean> = ArrayList()
    private val organizationDetailModel: OrganizationDetailModel by lazy { OrganizationDetailModel() }

    fun getCourseDetailData(id: Int) {
        checkViewAttached()
        mView?.showLoadingView()
        val disposable = mModel.loadCourseDetail(id)
            .compose(RxUtils.resultHandler())
            .doFinally {
                // Runs on success and on error, so the loading view is hidden either way.
                mView?.hideLoadingView()
            }
            .subscribe({
                couponsList.addAll(it.data.coupons)
                mView?.setCourseDetailData(it.data)
            }, {
                errorHandler(it)
            })
        addSubscription(disposable)
    }

    fun getCouponList() {
        mView?.showSelectCouponDialog(couponsList)
    }

    fun commitGetCoupon(position: Int, couponId: String) {
        checkViewAttached()
        mView?.showLoadingDialog()
        val disposable = organizationDetailModel.loadGetCoupon(couponId)
            .compose(RxUtils.resultHandler())
            .doFinally {
                mView?.hideLoadingDialog()
            }
            .subscribe({
                // The position lets the view mark that dialog row as claimed; couponsList itself
                // is left unchanged.
                mView?.setGetCouponSuccess(position)
            }, {
                errorHandler(it)
            })
        addSubscription(disposable)
    }


    fun requestAddCollect(collectId: String) {
        checkViewAttached()
        val disposable = mModel.addCollect("course", collectId)
            .compose(RxUtils.resultHandler())
            .subscribe({
                collectState = true
                mView?.setCollectState(collectState)
            }, {
                errorHandler(it)
            })
        addSubscription(disposable)
    }

    fun requestCancelCollect(collectId: String) {
        checkViewAttached()
        val disposable = mModel.cancelCollect("course", collectId)
            .compose(RxUtils.resultHandler())
            .subscribe({
                collectState = false
                mView?.setCollectState(collectState)
            }, {
                errorHandler(it)
            })
        addSubscription(disposable)
    }

    fun setCollectState(state: Int) {
        // Example: 1 gives true; 0 or any other value gives false.
        collectState = state == 1
    }

    fun changeCollectState(collectId: String) {
        if (collectState) {
            requestCancelCollect(collectId)
        } else {
            requestAddCollect(collectId)
        }
    }
}
