/*
 * Shows a paged coupon list of the platform or merchant kind chosen through newInstance. initData
 * reads the kind, wires the load-more and click handlers, then fetches page one. getCouponData
 * requests the current page off the main thread and passes the results to setCouponData, which
 * appends them and then ends or reopens load-more. The page field, shared by all three, is rolled
 * back when a later page fails.
 */
package com.rallavik.app.usercenter.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.rallavik.app.common.base.BaseFragment
import com.rallavik.app.common.entity.usercenter.CouponBean
import com.rallavik.app.common.network.RetrofitHelper
import com.rallavik.app.common.network.RxGlobalErrorUtils
import com.rallavik.app.common.router.RouterService
import com.rallavik.app.common.utils.CommonUtils
import com.rallavik.app.usercenter.R
import com.rallavik.app.usercenter.activity.CouponDetailActivity
import com.rallavik.app.usercenter.activity.InvalidCouponActivity
import com.rallavik.app.usercenter.adapter.CouponAdapter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_coupon.*

/**
 * 优惠券列表
 */

class CouponFragment : BaseFragment() {
    // Page number of the next request, starting at 1; load-more bumps it before fetching, and a
    // failed fetch undoes the bump.
    private var page = 1
    private var type = TYPE_PLATFORM
    private var couponData = ArrayList<CouponBean>()
    private val couponAdapter = CouponAdapter(couponData)

    override fun setFragmentLayoutId(): Int {
        return R.layout.fragment_coupon
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Needs arguments set, as newInstance does, or this throws; a missing key falls back to
        // TYPE_PLATFORM.
        type = arguments!!.getInt(FRAGMENT_TYPE, TYPE_PLATFORM)
        rvCoupon.layoutManager = LinearLayoutManager(activity)
        rvCoupon.adapter = couponAdapter
        couponAdapter.setOnLoadMoreListener({
            page++
            getCouponData()
        }, rvCoupon)
        couponAdapter.setOnItemClickListener { _, _, position ->
            CouponDetailActivity.start(activity, couponData[position].id.toString())
        }
        couponAdapter.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { _, view, position ->
            if (view.id == R.id.tvUse) {
                if (type == TYPE_MERCHANT) {
                    // A merchant coupon with course_id 0 opens the merchant's organization page;
                    // any other course_id opens that course.
                    if (couponData[position].course_id == 0) {
                        RouterService.trainRouter.startOrganizationDetailActivity(activity, couponData[position].merchant_id)
                    } else {
                        RouterService.trainRouter.startCourseDetailActivity(activity, couponData[position].course_id)
                    }
                } else if (type == TYPE_PLATFORM) {

                    // Platform coupons open the general course list rather than one course or
                    // merchant.
                    RouterService.trainRouter.startCourseListActivity(activity, "更多", "1")
                }
            }
        }

        tvInvalidCoupon.setOnClickListener {
            // Passes the current kind on, so the invalid coupon screen lists the same kind.
            InvalidCouponActivity.start(activity, if (type == TYPE_PLATFORM) "COUPON_TYPE_PLATFORM" else "COUPON_TYPE_MERCHANT")
        }
        getCouponData()
    }

    private fun getCouponData() {
        // The full-screen loading view is used only for page one; later pages use the adapter's
        // load-more footer.
        if (page == 1) {
            statusView.showLoading()
        }
        RetrofitHelper.getUserCenterApi()
                .getCouponList(page, if (type == TYPE_PLATFORM) "plateform" else "merchant")
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .compose(RxGlobalErrorUtils.handleGlobalError(activity))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (page == 1) {
                        statusView.showContent()
                    }
                    setCouponData(it.data)
                }, {
                    // A failed first page shows the error view. A failed later page steps page
                    // back, so the next load-more retries it: a failure on page 3 leaves page at
                    // 2.
                    if (page == 1) {
                        statusView.showError()
                    } else {
                        page--
                        couponAdapter.loadMoreFail()
                    }
                    CommonUtils.toast(activity, it.message)
                })
    }

    private fun setCouponData(couponData: List<CouponBean>) {
        couponAdapter.addData(couponData)
        // A short page means no more data: 9 coupons ends load-more, while exactly 15 keeps it
        // open for another request.
        if (couponData.size < 15) {
            couponAdapter.loadMoreEnd(true)
        } else {
            couponAdapter.loadMoreComplete()
        }
    }

    override fun initView(view: View) {

    }


    companion object {
        private const val FRAGMENT_TYPE = "FRAGMENT_TYPE"
        const val TYPE_PLATFORM = 1
        const val TYPE_MERCHANT = 2
        /**
         * Stores the kind in the arguments that initData reads.
         */
        fun newInstance(fragmentType: Int): CouponFragment {
            val fragment = CouponFragment()
            val bundle = Bundle()
            bundle.putInt(FRAGMENT_TYPE, fragmentType)
            fragment.arguments = bundle
            return fragment
        }
    }


}
