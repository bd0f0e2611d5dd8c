/*
 * Loads an organization's detail and its course list together, routes each result to the matching
 * view method, and claims a coupon on request. Both loads share one loading view, which is hidden
 * once the merged stream ends.
 */
package com.rallavik.app.train.presenter

import com.rallavik.app.common.base.BaseEntity
import com.rallavik.app.common.base.BasePresenter
import com.rallavik.app.common.entity.CouponsBean
import com.rallavik.app.common.entity.CourseDetailListBean
import com.rallavik.app.common.entity.CourseListEntity
import com.rallavik.app.common.entity.EmptyEntity
import com.rallavik.app.common.entity.OrganizationDetailEntity
import com.rallavik.app.common.network.RxUtils
import com.rallavik.app.train.contract.TrainContract
import com.rallavik.app.train.model.OrganizationDetailModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList

class OrganizationDetailPresenter : BasePresenter<TrainContract.IOrganizationDetailView>() {

    private val couponList = ArrayList<CouponsBean>()

    private val mModel: OrganizationDetailModel by lazy { OrganizationDetailModel() }

    fun getOrganizationDetailData(id: Int) {
        checkViewAttached()
        mView?.showLoadingView()
        // mergeDelayError subscribes to both requests and emits results in arrival order. An error
        // from one request is held until the other finishes, so that request's data still reaches
        // the view before errorHandler runs.
        val disposable = Observable.mergeDelayError<BaseEntity>(mModel.loadOrganizationDetail(id),
                mModel.loadOrganizationCourseList(id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    mView?.hideLoadingView()
                }
                .subscribe({

                    // Results are told apart by their type; any other BaseEntity subtype is
                    // ignored.
                    when (it) {
                        is OrganizationDetailEntity -> mView?.setOrganizationDetailData(it.data)
                        is CourseListEntity<*> -> {
                            // The generic argument is erased at runtime, so this cast is unchecked
                            // and relies on the model returning course detail items.
                            val entity = it as CourseListEntity<CourseDetailListBean>
                            mView?.setCourseList(entity.data)
                        }
                    }

                }, { errorHandler(it) })
        addSubscription(disposable)
    }

    fun commitGetCoupon(position: Int, couponId: String) {
        checkViewAttached()
        mView?.showLoadingDialog()

        val disposable = mModel.loadGetCoupon(couponId)
                .compose(RxUtils.resultHandler<EmptyEntity>())
                .doFinally { mView?.hideLoadingDialog() }
                .subscribe({
                    // position is passed back unchanged so the view knows which item the claim was
                    // for.
                    mView?.setGetCouponSuccess(position)
                }, { errorHandler(it) })

        addSubscription(disposable)

    }
}
