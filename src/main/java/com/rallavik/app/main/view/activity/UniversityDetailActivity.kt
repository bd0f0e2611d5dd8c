/*
 * Shows one college's detail page: it reads a college id from the launching Intent, asks the
 * presenter for the detail data, and fills the banner, header, tag row, apply button and a
 * tab/pager area from the result. The presenter answers through the view callbacks for loading,
 * errors, detail data and the collect icon, which switch a MultipleStatusView between loading,
 * error and content. The banner list pages one item at a time, keeps a "current/total" counter,
 * and releases the shared GSY video player when the playing item scrolls away. EventBus handlers
 * collapse the app bar and lock the apply button, and lifecycle methods pause, resume and release
 * the player.
 */
package com.rallavik.app.main.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView

import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.rallavik.app.common.base.BaseMvpActivity
import com.rallavik.app.common.entity.CollegeBean
import com.rallavik.app.common.router.RouterService
import com.rallavik.app.common.utils.CommonUtils
import com.rallavik.app.common.utils.GlideUtil
import com.rallavik.app.common.utils.ShareUtil
import com.rallavik.app.common.widget.MultipleStatusView
import com.rallavik.app.main.R
import com.rallavik.app.main.adapter.CollegeDetailBannerAdapter
import com.rallavik.app.main.adapter.CommonPageAdapter
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.entity.CollegeDetail
import com.rallavik.app.main.entity.CollegeDetailBanner
import com.rallavik.app.main.entity.event.ApplyCollegeSuccessEvent
import com.rallavik.app.main.entity.event.PackUpAppbarEvent
import com.rallavik.app.main.entity.tab.CollegeDetailTab1Entity
import com.rallavik.app.main.entity.tab.CollegeDetailTab2Entity
import com.rallavik.app.main.entity.tab.CollegeDetailTab4Entity
import com.rallavik.app.main.entity.tab.CollegeDetailTab5Entity
import com.rallavik.app.main.presenter.UniversityDetailPresenter
import com.rallavik.app.main.utils.TagUtils
import com.rallavik.app.main.view.fragment.UniversityDetailHistoryScoreFragment
import com.rallavik.app.main.view.fragment.UniversityDetailInfoFragment
import com.rallavik.app.main.view.fragment.UniversityDetailIntroFragment
import com.shuyu.gsyvideoplayer.GSYVideoManager

import kotlinx.android.synthetic.main.activity_university_detail.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.backgroundResource

class UniversityDetailActivity : BaseMvpActivity<UniversityDetailPresenter>(), GaoKaoContract.IUniversityDetailView {

    companion object {
        const val COLLEGE_ID = "college_id"
        /**
         * Entry point for other screens; the id is stored under COLLEGE_ID, the same key initView
         * reads back.
         */
        fun startActivity(context: Context, collegeId: Int) {
            val intent = Intent(context, UniversityDetailActivity::class.java)
            intent.putExtra(COLLEGE_ID, collegeId)
            context.startActivity(intent)
        }
    }

    /**
     * Reads 0 when the Intent carries no COLLEGE_ID extra, and that 0 is then sent to the
     * presenter and the fragments.
     */
    private var collegeId = 0
    private val detailPresenter by lazy { UniversityDetailPresenter() }
    /**
     * The adapter is built over this list, so data added through the adapter is what the counter
     * text and the scroll checks measure.
     */
    private val bannerList = ArrayList<CollegeDetailBanner.DataBean>()
    private val bannerAdapter = CollegeDetailBannerAdapter(bannerList)
    /**
     * Stays empty until detail data arrives; before that, tapping the apply button passes an empty
     * name.
     */
    private var collegeName=""

    override fun createPresenter(): UniversityDetailPresenter {
        return detailPresenter
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_university_detail
    }

    override fun initView(savedInstanceState: Bundle?) {
        collegeId = intent.getIntExtra(COLLEGE_ID, 0)

        rc_detail_banner.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rc_detail_banner.adapter = bannerAdapter
        // With the snap helper each fling settles on a single banner item, so the first visible
        // position is the item being shown.
        PagerSnapHelper().attachToRecyclerView(rc_detail_banner)

        toolbar_detail.ivBack.setOnClickListener {
            finish()
        }

        btn_apply.setOnClickListener {
            ApplyInfoActivity.startActivity(this,collegeName,collegeId.toString())
        }

        // Retry repeats the same request as the first load in initView, with the same collegeId.
        status_view_detail.setOnRetryClickListener {
            detailPresenter.getCollegeDetailData(collegeId)
        }

        rc_detail_banner.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val manager = recyclerView.layoutManager as LinearLayoutManager
                    val index = manager.findFirstVisibleItemPosition()
                    // Updated only once scrolling stops, e.g. first visible index 2 in a list of 5
                    // gives "3/5".
                    tv_banner_num.text = (index + 1).toString() + "/" + bannerAdapter.data.size
                }
            }

            // Runs on every scroll step and checks whether the playing banner video is still on
            // screen.
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (recyclerView != null) {
                    val manager = recyclerView.layoutManager as LinearLayoutManager
                    val firstVisibleItemPosition = manager.findFirstVisibleItemPosition()
                    val lastVisibleItemPosition = manager.findLastVisibleItemPosition()
                    // Release the banner video once its item has scrolled out of view
                    if (GSYVideoManager.instance().playPosition >= 0) {
                        val currentIndex = GSYVideoManager.instance().playPosition
                        // Acts only when the player belongs to this adapter's tag and its position
                        // is outside the visible range, e.g. playing index 0 while items 2 to 3
                        // are visible.
                        if (GSYVideoManager.instance().playTag.equals(bannerAdapter.TAG) && (currentIndex < firstVisibleItemPosition
                                        || currentIndex > lastVisibleItemPosition)) {
                            // In full screen the video is kept playing even though its list item
                            // is off screen.
                            if (GSYVideoManager.isFullState(this@UniversityDetailActivity)) {
                                return
                            }
                            GSYVideoManager.releaseAllVideos()
                            // Rebinds the items so the released video's cell returns to its idle
                            // state.
                            bannerAdapter.notifyDataSetChanged()
                        }
                    }
                }
            }
        })

        // First load; the result comes back through setUniversityDetailData or one of the failure
        // callbacks.
        detailPresenter.getCollegeDetailData(collegeId)
    }

    override fun showLoadingView(){
        status_view_detail.showLoading()
    }

    override fun hideLoadingView() {
        // Switches to content only if another state is showing, so repeated calls do not redraw
        // it.
        if(status_view_detail.viewStatus != MultipleStatusView.STATUS_CONTENT){
            status_view_detail.showContent()
        }
    }

    override fun setRequestError(code: Int, msg: String) {
        super.setRequestError(code, msg)
        // A request error after the content is shown leaves the page visible and only runs the
        // base handling.
        if (status_view_detail.viewStatus != MultipleStatusView.STATUS_CONTENT) {
            status_view_detail.showError()
        }
    }

    /**
     * Unlike setRequestError, this shows the error view whatever the current state is.
     */
    override fun setLoadDetailFail() {
        status_view_detail.showError()
    }

    /**
     * A null banner list leaves the banner and counter untouched, and a null college bean skips
     * every other part of the page, including the tabs and toolbar actions.
     */
    override fun setUniversityDetailData(collegeDetailData: CollegeDetail) {
        if (collegeDetailData.bannerList != null) {
            bannerAdapter.addData(collegeDetailData.bannerList)
            // Both counts come from the adapter's data: "1/n" when there are items, "0/0" when the
            // list is empty.
            if (!bannerAdapter.data.isEmpty()) {
                tv_banner_num.text = "1/" + bannerAdapter.data.size
            }else{
                tv_banner_num.text="0/0"
            }
        }
        if (collegeDetailData.collegeDetailBean != null) {
            val collegeBean = collegeDetailData.collegeDetailBean
            GlideUtil.loadImageCenterCrop(this, collegeBean.logo, iv_school_detail_logo)
            tv_school_detail_name.text = collegeBean.name
            collegeName=collegeBean.name
            tv_school_address.text = collegeBean.address

            // Clears earlier tags so a second delivery of data does not add the row twice.
            flex_school_detail_tag.removeAllViews()
            val tagList = ArrayList<CollegeBean.AttrsBean>()
            tagList.addAll(collegeBean.attrs)
            for (i in 0 until tagList.size) {
                val textView = TagUtils.createTagTextView(this)
                textView.text = tagList[i].name
                // The tag's index is passed in, so each tag's color is chosen by its position in
                // the list.
                TagUtils.setTextTagColor(this, textView, i)
                flex_school_detail_tag.addView(textView)
            }
            // The presenter receives the favorite flag from the server.
            detailPresenter.setCollectState(collegeDetailData.collegeDetailBean.is_favorite)
            // Only the value 1 counts as applied, which makes the button unclickable and grey; any
            // other value makes it clickable with the accent color.
            if(collegeBean.has_applied==1){
                btn_apply.text="已报名"
                btn_apply.isClickable=false
                btn_apply.backgroundResource = R.color.color_888888
            }else{
                btn_apply.text="预报名"
                btn_apply.isClickable=true
                btn_apply.backgroundResource = R.color.color_FF6A53
            }

            // Three pages for the pager; the order must match the first three tabs, because a
            // tab's position is used directly as the pager index.
            val fragmentList = ArrayList<Fragment>()
            fragmentList.add(UniversityDetailIntroFragment.newInstance(collegeDetailData.collegeDetailBean.desc))
            fragmentList.add(UniversityDetailHistoryScoreFragment.newInstance(collegeId))
            fragmentList.add(UniversityDetailInfoFragment.newInstance(UniversityDetailInfoFragment.COLLEGE_NEWS, collegeId))

            // Four tabs but only three pages; the fourth tab has no page of its own.
            val tabList = ArrayList<CustomTabEntity>()
            tabList.add(CollegeDetailTab1Entity())
            tabList.add(CollegeDetailTab2Entity())
            tabList.add(CollegeDetailTab4Entity())
            tabList.add(CollegeDetailTab5Entity())
            tab_detail.setTabData(tabList)


            vp_detail.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                // Keeps the tab strip in step when the user swipes the pager.
                override fun onPageSelected(position: Int) {
                    tab_detail.currentTab = position
                }
            })
            tab_detail.setInterceptClick(true)
            tab_detail.setOnTabSelectListener(object : OnTabSelectListener {
                override fun onTabReselect(position: Int) {
                }

                override fun onTabSelect(position: Int) {
                    // The last tab opens the community page instead of a pager page
                    if (position == 3) {
                        RouterService.communityRouter.startCommunityActivity(this@UniversityDetailActivity, collegeDetailData.collegeDetailBean.topic_id, collegeDetailData.collegeDetailBean.name)
                    } else {
                        // For positions 0 to 2 the tab and the pager page share the same index,
                        // e.g. tab 1 shows the history score fragment.
                        vp_detail.currentItem = position
                        tab_detail.currentTab = position
                    }
                }
            })

            vp_detail.adapter = CommonPageAdapter(supportFragmentManager, fragmentList)
            // A limit equal to the page count keeps all three fragments in memory while the user
            // switches pages.
            vp_detail.offscreenPageLimit = fragmentList.size

            // Sends the college id as a string; the icon changes when the presenter calls
            // setAddCollectState or setAddCollectState's counterpart setCancelCollectState.
            toolbar_detail.ivRight.setOnClickListener {
                detailPresenter.changeCollectState(collegeDetailData.collegeDetailBean.id.toString())
            }

            toolbar_detail.ivRight2.setOnClickListener {
                // The share text is the description with HTML removed by CommonUtils.deleteHtml.
                ShareUtil.shareWeb(this, ShareUtil.getCollegeShareUrl((collegeDetailData.collegeDetailBean.id)), collegeDetailData.collegeDetailBean.name, CommonUtils.deleteHtml(collegeDetailData.collegeDetailBean.desc))
            }

            iv_school_detail_phone.setOnClickListener {
                // The phone number goes through checkPhonePermission from the base class and is
                // not dialed directly here.
                checkPhonePermission(collegeDetailData.collegeDetailBean.phone)
            }

            tv_school_address.setOnClickListener {
                SearchUniversityActivity.startActivity(this,collegeDetailData.collegeDetailBean)
            }
        }
    }

    override fun setCancelCollectState() {
        toolbar_detail.ivRight.setImageResource(R.mipmap.icon_uncollect)
    }

    override fun setAddCollectState() {
        toolbar_detail.ivRight.setImageResource(R.mipmap.icon_collect)
    }

    /**
     * Collapses the app bar immediately, with no animation, when another component posts this
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun setAppbarPackUp(event: PackUpAppbarEvent) {
        appbar_college_detail.setExpanded(false, false)
    }

    /**
     * Sets the same label, click lock and grey background as the has_applied == 1 branch of
     * setUniversityDetailData, so the page shows the applied state without a reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun setCollegeApplyRefresh(event:ApplyCollegeSuccessEvent){
        btn_apply.text="已报名"
        btn_apply.isClickable=false
        btn_apply.backgroundResource = R.color.color_888888
    }


    override fun onBackPressed() {
        // If the video player consumed the back press by leaving full screen, the activity stays
        // open.
        if (GSYVideoManager.backFromWindowFull(this)) {
            return
        }
        super.onBackPressed()
    }

    //暂停播放
    override fun onPause() {
        super.onPause()
        // Pauses the shared video player along with the activity.
        GSYVideoManager.onPause()
    }

    //恢复播放
    override fun onResume() {
        super.onResume()
        GSYVideoManager.onResume()
    }

    //退出页面
    override fun onDestroy() {
        super.onDestroy()
        //GSY 释放所有播放和缓存
        GSYVideoManager.releaseAllVideos()
    }
}
