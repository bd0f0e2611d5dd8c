/*
 * Shows one organization's detail page. It reads the organization id from the launching intent and
 * asks the presenter to load it. The presenter answers through the view callbacks:
 * setOrganizationDetailData fills the header and coupon list, setCourseList builds the course
 * tabs, and setGetCouponSuccess marks a claimed coupon. The coupon rows live in couponData, which
 * the adapter shares. A coupon's list position goes to the presenter when it is claimed and comes
 * back in the success callback, so the list must not be reordered between the two.
 */
package com.rallavik.app.train.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import com.rallavik.app.common.base.BaseMvpActivity
import com.rallavik.app.common.entity.CouponsBean
import com.rallavik.app.common.entity.CourseDetailListBean
import com.rallavik.app.common.entity.OrganizationBean
import com.rallavik.app.common.utils.CommonUtils
import com.rallavik.app.common.utils.GlideUtil
import com.rallavik.app.common.utils.ShareUtil
import com.rallavik.app.common.widget.MultipleStatusView
import com.rallavik.app.train.R
import com.rallavik.app.train.adapter.CouponAdapter
import com.rallavik.app.train.contract.TrainContract
import com.rallavik.app.train.fragment.OrganizationCourseFragment
import com.rallavik.app.train.presenter.OrganizationDetailPresenter
import kotlinx.android.synthetic.main.activity_organization_detail.*

class OrganizationDetailActivity : BaseMvpActivity<OrganizationDetailPresenter>(),
    TrainContract.IOrganizationDetailView {
    // The view keeps this lazily created presenter and createPresenter returns it, so the base
    // class and this activity talk to the same instance.
    private val mPresenter: OrganizationDetailPresenter by lazy {
        OrganizationDetailPresenter()
    }
    // Backing list handed to couponAdapter; the adapter reads and changes these same rows.
    private val couponData = ArrayList<CouponsBean>()
    private val couponAdapter = CouponAdapter(couponData)

    override fun createPresenter(): OrganizationDetailPresenter {
        return mPresenter
    }

    override fun setLayoutId() = R.layout.activity_organization_detail
    override fun initView(savedInstanceState: Bundle?) {
        // Falls back to 0 when the extra is missing, and the request is then made with 0.
        val organizationId = intent.getIntExtra(ORGANIZATION_ID, 0)
        toolbar_organization_detail.ivBack.setOnClickListener { finish() }
        rc_organization_coupon.layoutManager = LinearLayoutManager(this)
        rc_organization_coupon.adapter = couponAdapter
        couponAdapter.emptyView =
            LayoutInflater.from(this)
                .inflate(R.layout.empty_coupon_view, rc_organization_coupon, false)

        // Sends the row position along with the coupon id, turned into a string, so the success
        // callback can find the same row again.
        couponAdapter.setOnItemClickListener { _, _, position ->
            mPresenter.commitGetCoupon(position, couponAdapter.data[position].id.toString())
        }
        // Retry reuses the id read above and reloads the whole page.
        status_view_organization_detail.setOnRetryClickListener {
            mPresenter.getOrganizationDetailData(organizationId)
        }

        mPresenter.getOrganizationDetailData(organizationId)
    }

    override fun setOrganizationDetailData(detailData: OrganizationBean) {
        GlideUtil.loadImageCenterCrop(
            this,
            detailData.img,
            iv_organization_detail
        )
        tv_organization_detail_name.text = detailData.name
        tv_organization_detail_address.text =
            "地址：${detailData.province}${detailData.city}${detailData.area}${detailData.address}"
        GlideUtil.loadImageCenterCrop(
            this,
            detailData.avatar,
            iv_organization_detail_head
        )
        tv_organization_detail_intro.text = detailData.desc
        // Appends the loaded coupons to the adapter's data rather than replacing it.
        couponAdapter.addData(detailData.coupons)
        // The click listeners capture this detailData, so calling, the map and sharing use the
        // most recently loaded organization.
        iv_organization_call.setOnClickListener {
            checkPhonePermission(detailData.phone)
        }
        tv_organization_detail_address.setOnClickListener {
            OrganizationMapActivity.startActivity(this, detailData)
        }
        toolbar_organization_detail.ivRight.setOnClickListener {
            ShareUtil.shareWeb(
                this,
                ShareUtil.getOrganizationShareUrl(detailData.id),
                detailData.name,
                detailData.desc
            )
        }
    }

    // Builds one tab per course: title and fragment are added at the same index, so tab i shows
    // courseList[i].
    override fun setCourseList(courseList: List<CourseDetailListBean>) {
        val title = ArrayList<String>()
        val fragments = ArrayList<Fragment>()
        courseList.forEach {
            title.add(it.title)
            fragments.add(OrganizationCourseFragment.newInstance(it))
        }
        // Keeps every course page alive; with 3 courses the limit is 3, so switching tabs never
        // recreates a fragment.
        vp_organization_detail_course.offscreenPageLimit = fragments.size
        tab_organization_course.setViewPager(
            vp_organization_detail_course,
            title.toTypedArray(),
            this,
            fragments
        )
    }

    // Relies on position still pointing at the claimed coupon; "1" marks it as got, and only that
    // row is redrawn.
    override fun setGetCouponSuccess(position: Int) {
        couponAdapter.data[position].got = "1"
        couponAdapter.notifyItemChanged(position)
        CommonUtils.toast(this, "领取成功")
    }

    override fun showLoadingView() {
        status_view_organization_detail.showLoading()
    }

    override fun hideLoadingView() {
        // Switches to content only when the view is not already showing it, so repeated calls
        // leave the current view alone.
        if (status_view_organization_detail.viewStatus != MultipleStatusView.STATUS_CONTENT) {
            status_view_organization_detail.showContent()
        }
    }

    override fun setRequestError(code: Int, msg: String) {
        super.setRequestError(code, msg)
    }

    companion object {
        /**
         * Intent key written by startActivity and read back in initView.
         */
        const val ORGANIZATION_ID = "ORGANIZATION_ID"
        fun startActivity(context: Context, organizationId: Int) {
            context.startActivity(Intent(context, OrganizationDetailActivity::class.java).apply {
                putExtra(ORGANIZATION_ID, organizationId)
            })
        }
    }

}
