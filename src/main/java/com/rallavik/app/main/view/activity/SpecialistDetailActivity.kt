/*
 * Shows one specialist's profile. It reads the id from the launching intent, asks the presenter
 * for the detail, and fills the header views and a multi-type list adapter when the data arrives.
 * A five-tab strip and the RecyclerView follow each other: picking a tab scrolls the list to the
 * item with the same index, and each scroll-state change selects the tab at the first visible
 * item's position. The consult button either reopens chat or opens the order page, depending on
 * order_status. Payment-success and refresh events from EventBus request the detail again, and
 * evaluations load page by page through the adapter's load-more callback.
 */
package com.rallavik.app.main.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View

import cn.jpush.im.android.api.JMessageClient

import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.rallavik.app.common.base.BaseMvpActivity
import com.rallavik.app.common.entity.SpecialistBean
import com.rallavik.app.common.entity.event.PaySuccessEvent
import com.rallavik.app.common.entity.event.RefreshSpecialistDetailEvent
import com.rallavik.app.common.router.RouterService
import com.rallavik.app.common.utils.GlideUtil
import com.rallavik.app.common.utils.ShareUtil
import com.rallavik.app.common.widget.MultipleStatusView
import com.rallavik.app.main.R
import com.rallavik.app.main.adapter.SpecialistDetailMultipleAdapter
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.entity.EvaluateBean
import com.rallavik.app.main.entity.tab.SpecialistTabEntity
import com.rallavik.app.main.presenter.SpecialistDetailPresenter

import kotlinx.android.synthetic.main.activity_specialist_detail.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SpecialistDetailActivity : BaseMvpActivity<SpecialistDetailPresenter>(), GaoKaoContract.ISpecialistDetailView {

    private val TAG = "专家详情"

    /**
     * Defaults to 0 when the intent has no SPECIALIST_ID extra, and that 0 is then sent with every
     * request.
     */
    private var specialistId = 0
    /**
     * Set only in setSpecialistDetailData; paySuccess reads it, so a detail response must have
     * arrived before that event is handled.
     */
    private lateinit var specialistDetailData: SpecialistBean
    /**
     * Created on first use; the same instance is returned by createPresenter and serves every
     * request this screen makes.
     */
    private val mPresenter by lazy { SpecialistDetailPresenter() }
    override fun createPresenter(): SpecialistDetailPresenter? {
        return mPresenter
    }


    override fun setLayoutId(): Int {
        return R.layout.activity_specialist_detail
    }

    override fun initView(savedInstanceState: Bundle?) {
        specialistId = intent.getIntExtra(SPECIALIST_ID, 0)
        iv_back.setOnClickListener { finish() }
        // Must be assigned before the scroll and tab listeners below run, since they dereference
        // this lateinit field.
        mLayoutManager = LinearLayoutManager(this)
        rc_specialist_detail!!.layoutManager = mLayoutManager
        appbar_specialist_detail!!.addOnOffsetChangedListener(
                AppBarLayout.OnOffsetChangedListener { layout, i ->
                    val alpha: Float = Math.abs(i) / (300.0f)
                    if (alpha < 1) {
                        tv_detail_title.alpha = alpha
                    } else {
                        tv_detail_title.alpha = 1f
                    }
                }
        )
        rc_specialist_detail!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Takes the first visible adapter position directly as the tab index whenever
                // scrolling starts, stops or settles.
                tab_specialist_detail!!.currentTab = mLayoutManager.findFirstVisibleItemPosition()
            }
        })
        tab_specialist_detail!!.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabReselect(position: Int) {

            }

            override fun onTabSelect(position: Int) {
                tagFlag = false
                // Collapses the app bar at once, without animation, and then pins the item with
                // the tab's index to the top of the list with zero offset.
                appbar_specialist_detail.setExpanded(false, false)
                Log.e("onTabSelect", "position:" + position)
                mLayoutManager.scrollToPositionWithOffset(position, 0)
            }

        })
        // Retry repeats the same detail request used at start-up.
        status_view_speciallist_detail!!.setOnRetryClickListener { mPresenter.getSpecialistDetailData(specialistId) }
        val mTabs: MutableList<CustomTabEntity> = ArrayList()
        mTabs.add(SpecialistTabEntity("专家介绍"))
        mTabs.add(SpecialistTabEntity("案例介绍"))
        mTabs.add(SpecialistTabEntity("服务"))
        mTabs.add(SpecialistTabEntity("免责声明"))
        mTabs.add(SpecialistTabEntity("评价"))
        tab_specialist_detail!!.setTabData(ArrayList(mTabs))
        // First detail request; the presenter's callbacks then drive the loading, error and
        // content states.
        mPresenter.getSpecialistDetailData(specialistId)
    }


    override fun showLoadingView() {
        status_view_speciallist_detail!!.showLoading()
    }

    override fun hideLoadingView() {
        // Switches only when another state is showing, so repeated calls do not re-show content
        // already on screen.
        if (status_view_speciallist_detail.viewStatus != MultipleStatusView.STATUS_CONTENT) {
            status_view_speciallist_detail!!.showContent()
        }
    }

    override fun setRequestError(code: Int, msg: String) {
        super.setRequestError(code, msg)
        // The error page appears only while no content is shown; a failed later refresh leaves the
        // content already displayed in place.
        if (status_view_speciallist_detail.viewStatus != MultipleStatusView.STATUS_CONTENT) {
            status_view_speciallist_detail!!.showError()
        }
    }

    /**
     * Each call builds a new adapter, so a refresh after payment or an event replaces the list and
     * drops any evaluations already loaded.
     */
    override fun setSpecialistDetailData(specialistDetailData: SpecialistBean) {
        this.specialistDetailData = specialistDetailData
        tv_specialist_grade!!.text = specialistDetailData.rate.toString()
        tv_specialist_name!!.text = specialistDetailData.name
        tv_detail_title!!.text = specialistDetailData.name
        tv_specialist_title!!.text = specialistDetailData.title
        tv_specialist_money!!.text = specialistDetailData.price.toString()
        view_hot_limit_detail!!.setLimit(specialistDetailData.view_count)
        GlideUtil.loadImageCenterCrop(this, specialistDetailData.avatar, iv_specialist_head)
        mDetailAdapter = SpecialistDetailMultipleAdapter(this, specialistDetailData)
        rc_specialist_detail!!.adapter = mDetailAdapter
        if (specialistDetailData.order_status == 1) { // 1 已订阅咨询
            btn_specialist_consult!!.text = "咨询中"
            btn_specialist_consult!!.setOnClickListener {
                RouterService.chatRouter.startChatActivityAgainFromSpecialist(this,specialistDetailData.jmessage,specialistDetailData.name)
            }
        } else {
            // Any status other than 1 shows the price on the button and leads to the order page
            // with the whole bean.
            btn_specialist_consult!!.text = "立即咨询(￥${specialistDetailData.price})"
            btn_specialist_consult!!.setOnClickListener {
                RouterService.trainRouter.startOrderPageActivity(this, specialistDetailData)
            }
        }

        // A logged-in IM user name containing "specialist" hides the consult button, whatever the
        // order status.
        val info = JMessageClient.getMyInfo()
        val userName = info.userName
        if (userName.contains("specialist")) {
            //专家端不展示立即咨询
            btn_specialist_consult.visibility = View.GONE

        }
        iv_right.setOnClickListener {
            val specialistShareUrl = ShareUtil.getSpecialistShareUrl(specialistDetailData.id)
            val title = specialistDetailData.name
            val description = specialistDetailData.desc
            ShareUtil.shareWeb(this, specialistShareUrl, title, description)
        }
        // Only the specialist id is passed, so which evaluation page comes next is not decided
        // here.
        mDetailAdapter!!.setOnLoadMoreListener(object : SpecialistDetailMultipleAdapter.ILoadMoreListener {
            override fun loadMore() {
                mPresenter.getSpecialistEvaluateList(specialistId)
            }
        })
    }

    override fun setSpecialistEvaluateData(evaluateList: List<EvaluateBean>) {
        mDetailAdapter?.run {
            getEvaluateAdapter().addData(evaluateList)
            // A page smaller than 15 ends loading: 14 items, or an empty list, call loadMoreEnd,
            // while exactly 15 call loadMoreComplete so another page can be requested.
            if (evaluateList.size < 15) {
                getEvaluateAdapter().loadMoreEnd()
            } else {
                getEvaluateAdapter().loadMoreComplete()
            }
        }

    }

    override fun setLoadMoreEvaluateFail() {
        // Does nothing while no detail has arrived, because the adapter is still null.
        mDetailAdapter?.run {
            getEvaluateAdapter().loadMoreFail()
        }
    }

    /**
     * Delivered on the main thread. It opens chat first and then reloads the detail, so the button
     * can switch to the in-progress state once order_status becomes 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun paySuccess(event: PaySuccessEvent) {
        RouterService.chatRouter.startChatActivityFromSpecialist(this, specialistDetailData.jmessage, specialistDetailData.name)
        //支付成功刷新详情数据
        mPresenter.getSpecialistDetailData(specialistId)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshData(event: RefreshSpecialistDetailEvent) {
        mPresenter.getSpecialistDetailData(specialistId)
    }

    companion object {
        const val SPECIALIST_ID = "SPECIALIST_ID"
        /**
         * Stores the id under SPECIALIST_ID, the key initView reads it back from.
         */
        fun startActivity(context: Context, id: Int) {
            val intent = Intent(context, SpecialistDetailActivity::class.java)
            intent.putExtra(SPECIALIST_ID, id)
            context.startActivity(intent)
        }
    }


    //tab的位置
    private var laseTabIndex = 0
    //tab是否处于锁定状态
    private var tabLock = true
    /**
     * Null until the first detail response, which is why the evaluation callbacks go through
     * ?.run.
     */
    private var mDetailAdapter: SpecialistDetailMultipleAdapter? = null
    private lateinit var mLayoutManager: LinearLayoutManager
    //recycleView滑动到指定的位置
    private var tagFlag = false

}
