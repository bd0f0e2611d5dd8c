/*
 * Shows the detail screen for one course, identified by an id passed in the launching intent.
 * initView sets up the status bar, the video player and the coupon preview list, then asks the
 * presenter for the course; the presenter's answer arrives in setCourseDetailData, which fills the
 * views, builds the three tabs and wires every click handler. Claiming a coupon runs in a loop:
 * tapping the coupon row calls the presenter, which returns a list to showSelectCouponDialog;
 * confirming a row goes back to the presenter, and setGetCouponSuccess then marks that row. Two
 * EventBus handlers run on the main thread: a payment event reloads the screen, and a video event
 * shows or hides the player. The shared video manager is released in onDestroy.
 */
package com.rallavik.app.train.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View

import com.afollestad.materialdialogs.MaterialDialog
import com.rallavik.app.common.base.BaseMvpActivity
import com.rallavik.app.common.entity.CouponsBean
import com.rallavik.app.common.entity.CourseBean
import com.rallavik.app.common.entity.event.PaySuccessEvent
import com.rallavik.app.common.router.RouterService
import com.rallavik.app.common.utils.GlideUtil
import com.rallavik.app.common.utils.ShareUtil
import com.rallavik.app.common.widget.MultipleStatusView
import com.rallavik.app.train.R
import com.rallavik.app.train.adapter.CouponDescAdapter
import com.rallavik.app.train.contract.TrainContract
import com.rallavik.app.train.dialog.BottomSelectCouponDialog
import com.rallavik.app.train.event.PlayVideoEvent
import com.rallavik.app.train.fragment.CourseDetailFragment
import com.rallavik.app.train.presenter.CourseDetailPresenter
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.utils.OrientationUtils

import kotlinx.android.synthetic.main.activity_course_detail.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CourseDetailActivity : BaseMvpActivity<CourseDetailPresenter>(), TrainContract.ICourseDetailView {
    companion object {
        const val COURSE_ID = "COURSE_ID"
        /**
         * Puts the id under COURSE_ID; initView reads it back, using 0 when the extra is missing.
         */
        fun startActivity(context: Context, courseId: Int) {
            val intent = Intent(context, CourseDetailActivity::class.java)
            intent.putExtra(COURSE_ID, courseId)
            context.startActivity(intent)
        }
    }

    override fun createPresenter(): CourseDetailPresenter {
        // Returns the lazy mPresenter, so the base class and this activity share one presenter
        // instance.
        return mPresenter
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_course_detail
    }

    override fun initView(savedInstanceState: Bundle?) {
        immersionBar
            .reset()
            .statusBarColor(com.rallavik.app.common.R.color.white)
            .statusBarDarkFont(true)
            .fitsSystemWindows(false)
            .titleBar(toolbar_course_detail)
            .init()

        // courseId is kept in a field because paySuccessState reopens the screen with the same id.
        courseId = intent.getIntExtra(COURSE_ID, 0)
        // Also assigns the lateinit orientationUtils, which releaseVideoPlayer uses later.
        initVideoPlayer()
        toolbar_course_detail.ivBack.setOnClickListener {
            finish()
        }
        rc_course_detail_coupon.layoutManager = LinearLayoutManager(this)
        rc_course_detail_coupon.adapter = couponDescAdapter
        // The adapter shows this view while it holds no coupons.
        couponDescAdapter.emptyView = LayoutInflater.from(this).inflate(
            R.layout.empty_coupon_view, rc_course_detail_coupon,
            false
        )
        mPresenter.getCourseDetailData(courseId)
    }

    private lateinit var orientationUtils: OrientationUtils
    override fun showLoadingView() {
        status_view_course_detail.showLoading()
    }

    override fun hideLoadingView() {
        // Switches to content only when another state is showing, so repeated calls do nothing
        // once content is visible.
        if (status_view_course_detail.viewStatus != MultipleStatusView.STATUS_CONTENT) {
            status_view_course_detail.showContent()
        }
    }

    override fun setRequestError(code: Int, msg: String) {
        super.setRequestError(code, msg)
    }

    internal val mPresenter: CourseDetailPresenter by lazy { CourseDetailPresenter() }

    @SuppressLint("SetTextI18n")
    override fun setCourseDetailData(courseDetailData: CourseBean) {
        tv_course_detail_name.text = courseDetailData.title
        tv_course_detail_sales.text = "销量${courseDetailData.sold_count}"
        val organizationInfo = courseDetailData.merchant
        tv_course_detail_organization_name.text = organizationInfo.name
        tv_course_detail_organization_address.text = "地址:${organizationInfo.province}${organizationInfo.city}${organizationInfo.area}${organizationInfo.address}"
        GlideUtil.loadImageCenterCrop(this, courseDetailData.video_img, iv_course_detail_img)
        GlideUtil.loadImageCenterCrop(
            this,
            organizationInfo.img,
            iv_course_detail_organization_img
        )
        // An is_favorite value of 1 means collected; any other value shows the uncollected icon.
        setCollectState(courseDetailData.is_favorite == 1)
        // With no coupons, both the coupon row and the `view` next to it are hidden.
        if (courseDetailData.coupons.isEmpty()) {
            ll_course_detail_coupon.visibility = View.GONE
            view.visibility = View.GONE
        } else {
            ll_course_detail_coupon.visibility = View.VISIBLE
            view.visibility = View.VISIBLE
            // Previews at most two coupons, for example five coupons show the first two and two
            // coupons show both; the full list is fetched only when the row is tapped.
            if (courseDetailData.coupons.size > 2) {
                couponDescAdapter.addData(arrayListOf(courseDetailData.coupons[0], courseDetailData.coupons[1]))
            } else {
                couponDescAdapter.addData(courseDetailData.coupons)
            }
        }
        // Titles must keep the same order as the fragments below; index 1 is the catalog tab that
        // the page listener checks.
        val mTitles = arrayOf("课程介绍", "课程目录", "课程评价")
        val mFragments = ArrayList<Fragment>()
        mFragments.add(CourseDetailFragment.newInstance(CourseDetailFragment.courseIntro, courseDetailData))
        mFragments.add(CourseDetailFragment.newInstance(CourseDetailFragment.courseCatalog, courseDetailData))
        mFragments.add(CourseDetailFragment.newInstance(CourseDetailFragment.courseEvaluate, courseDetailData))
        tab_course_detail.setViewPager(vp_course_detail, mTitles, this, mFragments)
        vp_course_detail.addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(p0: Int) {
            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            // Page 1 is the catalog; for an unpurchased course the dialog appears, but the pager
            // still switches to that page.
            override fun onPageSelected(p0: Int) {
                if (p0 == 1){
                    /**
                     * 判断用户是否购买,是的话可以查看目录,不是则给出提示
                     */
                    if (courseDetailData.order_status != 1){
                        showNoPayDialog()
                    }
                }
            }
        })
        iv_course_detail_organization_call.setOnClickListener {
            checkPhonePermission(courseDetailData.merchant.phone)
        }

        // Gives the presenter the current favorite flag; the toolbar icon is redrawn only through
        // setCollectState.
        mPresenter.setCollectState(courseDetailData.is_favorite)
        toolbar_course_detail.ivRight.setOnClickListener {
            mPresenter.changeCollectState(courseDetailData.id.toString())
        }
        toolbar_course_detail.ivRight2.setOnClickListener {
            ShareUtil.shareWeb(
                this, ShareUtil.getCourseShareUrl(courseDetailData.id),
                courseDetailData.title, courseDetailData.desc
            )
        }

        ll_organization_info.setOnClickListener {
            OrganizationDetailActivity.startActivity(
                this,
                courseDetailData.merchant_id
            )
        }

        ll_course_detail_coupon.setOnClickListener {
            mPresenter.getCouponList()
        }
        // Touches on the list would not reach the row, so a finger lift is passed on as a row
        // click; returning false leaves scrolling to the list.
        rc_course_detail_coupon.setOnTouchListener { _, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_UP) {
                ll_course_detail_coupon.performClick()
            }
            false
        }

        btn_course_detail_buy.setOnClickListener {
            OrderPageActivity.startActivity(
                this, courseDetailData
            )
        }


        // An order_status of 1 means purchased. Setting a click listener makes a view clickable
        // again, so isClickable = false must come after the listener set above, or the grey button
        // would still open the order page.
        if (courseDetailData.order_status == 1) {
            btn_course_detail_buy.text = "已购买"
            btn_course_detail_buy.isClickable = false
            btn_course_detail_buy.setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.color_888888
                )
            )
        } else {
            // For example, a price of 99 reads "立即购买（￥99)".
            btn_course_detail_buy.text = "立即购买（￥${courseDetailData.price})"
            btn_course_detail_buy.isClickable = true
            btn_course_detail_buy.setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.color_FF6A53
                )
            )
        }

        ll_course_detail_consult.setOnClickListener {
            RouterService.chatRouter.startChatActivityFromMerchant(this,
                courseDetailData.merchant.jusername,courseDetailData.merchant.name)
        }
    }

    private val couponList = ArrayList<CouponsBean>()
    /**
     * The adapter wraps couponList, so addData in setCourseDetailData changes this list.
     */
    private val couponDescAdapter: CouponDescAdapter by lazy { CouponDescAdapter(couponList) }
    private var selectCouponDialog: BottomSelectCouponDialog? = null
    /**
     * The dialog is built once with the first list it gets; later calls only show it again and
     * ignore the list passed in.
     */
    override fun showSelectCouponDialog(coupon: ArrayList<CouponsBean>) {
        if (selectCouponDialog == null) {
            selectCouponDialog = BottomSelectCouponDialog(this, coupon)
            selectCouponDialog?.setOnItemClickListener(object : BottomSelectCouponDialog.IClickListener {
                override fun onClickSure(itemPosition: Int, couponId: Int) {
                    // The row position goes to the presenter so that setGetCouponSuccess can mark
                    // the same row afterwards.
                    mPresenter.commitGetCoupon(itemPosition, couponId.toString())
                }
            })
        }

        if (selectCouponDialog?.isShowing == false) {
            selectCouponDialog?.show()
        }
    }

    override fun setGetCouponSuccess(position: Int) {
        // Does nothing if the dialog was never created.
        selectCouponDialog?.setGetSuccess(position)
    }


    private var courseId = 0
    /**
     * Called from setCourseDetailData and through the view contract.
     */
    override fun setCollectState(isCollect: Boolean) {
        if (isCollect) {
            toolbar_course_detail.ivRight.setImageResource(R.mipmap.icon_collect)
        } else {
            toolbar_course_detail.ivRight.setImageResource(R.mipmap.icon_uncollect)
        }
    }

    private val TAG = "CourseDetailActivity"

    /**
     * 用户支付状态改变,刷新页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun paySuccessState(event: PaySuccessEvent) {
        Log.e(TAG, "跨module事件-支付成功-通知刷新")
        // Opens a fresh copy of this screen with the saved courseId and closes this one, so the
        // course is fetched again and the buy button shows the new order_status.
        startActivity(this, courseId)
        finish()
    }



    /**
     * 未购买-提示
     */
    internal fun showNoPayDialog() {
        // Gives information only; the dialog has no action besides closing.
        MaterialDialog.Builder(this)
            .title("温馨提示")
            .content("您还没有购买该课程,请前往购买")
            .positiveText("我知道了")
            .positiveColor(ContextCompat.getColor(this, R.color.color_FD6A55))
            .show()
    }

    private fun initVideoPlayer() {
        // Ties screen rotation handling to the player; its listener is released in
        // releaseVideoPlayer.
        orientationUtils = OrientationUtils(this, video_player_course)
        video_player_course.backButton.visibility = View.GONE
        video_player_course.titleTextView.visibility = View.VISIBLE
        //设置旋转
        video_player_course.setRotateViewAuto(false)
        //设置全屏动画
        video_player_course.setShowFullAnimation(false)
        //根据视频尺寸自动选择横竖全屏
        video_player_course.setAutoFullWithSize(true)
        //是否可以滑动界面改变进度，声音等
        video_player_course.setIsTouchWiget(true)
        //设置点击全屏事件
        video_player_course.fullscreenButton.setOnClickListener {
            // Opens fullscreen on demand, since automatic rotation is turned off above.
            video_player_course.startWindowFullscreen(this, false, true)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        // A hidden player was already paused by setVideoPlayState, so only a visible one is paused
        // here.
        if (video_player_course.visibility == View.VISIBLE) {
            video_player_course.onVideoPause()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        releaseVideoPlayer()
    }

    private fun releaseVideoPlayer() {
        // Releases videos through the global manager, not just this screen's player.
        GSYVideoManager.releaseAllVideos()
        orientationUtils.releaseListener()
    }


    override fun onBackPressed() {
        //先返回正常状态
        if (GSYVideoManager.backFromWindowFull(this)) {
            return
        }
        //先释放(移除callback事件)
        video_player_course.setVideoAllCallBack(null)
        super.onBackPressed()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun setVideoPlayState(event: PlayVideoEvent) {
        // Hiding sets the player to GONE and pauses it. Showing starts playback only when the
        // event carries a video; with a null video the player just becomes visible again.
        if (event.isHiddenPlayer) {
            video_player_course.visibility = View.GONE
            video_player_course.onVideoPause()
        } else {
            video_player_course.visibility = View.VISIBLE
            if (event.video != null) {
                video_player_course.setUp(event.video.video, true, event.video.title)
                video_player_course.startPlayLogic()
            }
        }
    }
}
