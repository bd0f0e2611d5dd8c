/*
 * Lists invalid coupons of one type, platform or merchant, chosen by the extra that start passes
 * in. Pages are fetched one at a time. The first page drives the full-screen statusView, while
 * later pages are triggered by the adapter's load-more callback and use the base loading
 * indicator. Each response is appended to the adapter, and its size decides whether paging
 * continues.
 */
package com.rallavik.app.usercenter.activity

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.rallavik.app.common.base.BaseActivity
import com.rallavik.app.common.network.RetrofitHelper
import com.rallavik.app.common.network.RxGlobalErrorUtils
import com.rallavik.app.common.utils.CommonUtils
import com.rallavik.app.common.entity.usercenter.CouponBean
import com.rallavik.app.usercenter.R
import com.rallavik.app.usercenter.adapter.InvalidCouponAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_invalid_coupon.*
import org.jetbrains.anko.startActivity

/**
 * 无效优惠券
 */
class InvalidCouponActivity : BaseActivity() {
    companion object {
        const val COUPON_TYPE = "COUPON_TYPE"
        const val COUPON_TYPE_PLATFORM = "COUPON_TYPE_PLATFORM"
        const val COUPON_TYPE_MERCHANT = "COUPON_TYPE_MERCHANT"

        /**
         * Callers must use this entry point, since initData reads COUPON_TYPE from the intent.
         */
        fun start(context: Context, couponType: String) {
            context.startActivity<InvalidCouponActivity>(COUPON_TYPE to couponType)
        }
    }

    private var couponType = COUPON_TYPE_PLATFORM //优惠券类型 platform为平台，merchant为商户
    /**
     * A 1-based page number. It is raised before each load-more request and lowered again if that
     * request fails, so the next attempt asks for the same page.
     */
    private var page = 1
    private var couponData = ArrayList<CouponBean>()
    private var couponAdapter = InvalidCouponAdapter(couponData)

    override fun setLayoutId(): Int {
        return R.layout.activity_invalid_coupon
    }

    override fun initView(savedInstanceState: Bundle?) {
        toolbar.ivBack.setOnClickListener { finish() }
        initData()
    }


    private fun initData() {
        couponType = intent.getStringExtra(COUPON_TYPE)
        rvCoupon.layoutManager = LinearLayoutManager(this)
        rvCoupon.adapter = couponAdapter
        couponAdapter.setOnLoadMoreListener({
            page += 1
            getInvalidCouponList()
        }, rvCoupon)
        getInvalidCouponList()
    }

    private fun getInvalidCouponList() {
        // Page 1 uses statusView for loading, content and error states, while later pages keep the
        // list visible and use the base indicator.
        if (page == 1) {
            statusView.showLoading()
        } else {
            showLoading()
        }
        RetrofitHelper.getUserCenterApi()
            .getCouponList(page, if (couponType == COUPON_TYPE_PLATFORM) "plateform_used" else "merchant_used")
            .subscribeOn(Schedulers.io())
            .compose(bindToLifecycle())
            .compose(RxGlobalErrorUtils.handleGlobalError(this))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (page == 1) {
                    statusView.showContent()
                } else {
                    hideLoading()
                }
                setCouponData(it.data)
            }, {
                if (page == 1) {
                    statusView.showError()
                } else {
                    hideLoading()
                    // Rolls back the increment made in the load-more callback, so page 3 failing
                    // leaves page at 2 and a retry requests 3 again.
                    page -= 1
                    couponAdapter.loadMoreFail()
                }
                CommonUtils.toast(this, it.message)
            })
    }

    private fun setCouponData(data: List<CouponBean>) {
        couponAdapter.addData(data)
        // Rows are appended before this check. An empty first page shows the empty view.
        if (data.isEmpty() && page == 1) {
            statusView.showEmpty()
        } else {
            // A page shorter than 15 rows ends paging. For example, 15 rows keeps load-more
            // active, while 7 rows, or an empty later page, stops it.
            if (data.size < 15) {
                couponAdapter.loadMoreEnd()
            } else {
                couponAdapter.loadMoreComplete()
            }
        }
    }
}
