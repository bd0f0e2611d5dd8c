/*
 * Shows one coupon fetched by its id and sends the use button to a course, a course list or a
 * merchant page. start() puts the id into the intent extra, and initView copies it into couponId
 * before it calls getCouponDetail. getCouponDetail shows a loading state and requests the coupon.
 * On success it calls setCouponData, which fills the views and wires the button from the returned
 * data.
 */
package com.rallavik.app.usercenter.activity

import android.content.Context
import android.os.Bundle
import android.view.View

import com.rallavik.app.common.base.BaseActivity
import com.rallavik.app.common.entity.usercenter.CouponBean
import com.rallavik.app.common.network.RetrofitHelper
import com.rallavik.app.common.network.RxGlobalErrorUtils
import com.rallavik.app.common.router.RouterService
import com.rallavik.app.common.utils.CommonUtils
import com.rallavik.app.usercenter.R

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_coupon_detail.*

import org.jetbrains.anko.startActivity

class CouponDetailActivity : BaseActivity() {
    companion object {
        private const val COUPON_ID = "COUPON_ID"
        fun start(context: Context, couponId: String) {
            context.startActivity<CouponDetailActivity>(COUPON_ID to couponId)
        }
    }

    /**
     * Stays empty until initView copies the extra, and getCouponDetail sends whatever value this
     * holds.
     */
    private var couponId = ""

    override fun setLayoutId(): Int = R.layout.activity_coupon_detail

    override fun initView(savedInstanceState: Bundle?) {
        toolbar.ivBack.setOnClickListener { finish() }
        couponId = intent.getStringExtra(COUPON_ID)
        getCouponDetail()
    }

    private fun getCouponDetail() {
        statusView.showLoading()
        // The request runs on the io scheduler and is tied to the activity lifecycle, and results
        // come back on the main thread because both handlers touch views.
        RetrofitHelper.userCenterApi.getCouponDetail(couponId)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .compose(RxGlobalErrorUtils.handleGlobalError(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    statusView.showContent()
                    setCouponData(it.data)
                }) {
                    statusView.showError()
                    CommonUtils.toast(this, it.message)
                }
    }

    private fun setCouponData(data: CouponBean) {
        tvPrice.text = "￥${data.price}"
        tvCouponType.text = data.name
        // A threshold of zero or less hides the line; with limit_price 100 it reads "满100元使用".
        if (data.limit_price > 0) {
            tvFullToUse.visibility = View.VISIBLE
            tvFullToUse.text = "满${data.limit_price}元使用"
        } else {
            tvFullToUse.visibility = View.GONE
        }
        tvCourse.text = data.desc
        tvValidDate.text = "有效期" + data.start_time + "-" + data.end_time
        btnUse.setOnClickListener {
            // Order matters here: a nonzero course_id wins even for a "平台" coupon. Otherwise that
            // name, or both ids being zero, opens the course list. Example: course_id 0 and
            // merchant_id 5 under another name opens merchant 5.
            when {
                data.course_id != 0 -> RouterService.trainRouter.startCourseDetailActivity(this, data.course_id)
                data.name == "平台" || (data.course_id == 0 && data.merchant_id == 0) -> RouterService.trainRouter.startCourseListActivity(this, "更多", "1")
                else -> RouterService.trainRouter.startOrganizationDetailActivity(this, data.merchant_id)
            }
        }
    }
}
