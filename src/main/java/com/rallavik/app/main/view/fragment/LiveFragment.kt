/*
 * Shows a paged list of live entries of one type, read from the fragment arguments, with
 * pull-to-refresh, load-more, a page status view and a long-press collect/share dialog. initData
 * wires every listener and starts the first load through the presenter. The presenter then drives
 * the screen through the ILiveView callbacks below, which update the status view, the refresh
 * header and the adapter's load-more footer. The adapter is built over liveData, and the rows are
 * always read back through getData().
 */
package com.rallavik.app.main.view.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.rallavik.app.common.base.BaseLazyLoadFragment
import com.rallavik.app.common.entity.LiveEntity
import com.rallavik.app.common.network.ErrorStatus
import com.rallavik.app.common.utils.CommonUtils
import com.rallavik.app.common.widget.MultipleStatusView
import com.rallavik.app.main.R
import com.rallavik.app.main.adapter.LiveAdapter
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.presenter.LivePresenter
import com.scwang.smartrefresh.layout.constant.RefreshState
import kotlinx.android.synthetic.main.common_recyclerview.*

class LiveFragment : BaseLazyLoadFragment<LivePresenter>(), GaoKaoContract.ILiveView {
    // Stays 0 when no type argument is given, and 0 matches neither click branch, so taps then do
    // nothing.
    private var liveType = 0
    private val liveData = ArrayList<LiveEntity.DataBean>()
    private val liveAdapter = LiveAdapter(liveData)
    // initPresenter hands this lazy instance to the base class, so the base class and the
    // listeners here share one presenter.
    private val mPresenter by lazy { LivePresenter() }


    override fun setFragmentLayoutId(): Int =R.layout.common_recyclerview

    override fun initPresenter(): LivePresenter? {
        return mPresenter
    }

    override fun initData() {
        arguments?.let {
            liveType=it.getInt(LIVE_TYPE,0)
        }
        Log.e("zp","liveType:"+liveType)

        //列表初始化设置
        rc_common.layoutManager = LinearLayoutManager(activity)
        rc_common.adapter = liveAdapter
        val emptyView = LayoutInflater.from(activity).inflate(R.layout.empty_view, rc_common, false)
        liveAdapter.setEmptyView(emptyView)
        //下拉刷新
        srf_common.setOnRefreshListener {
            // Pull-to-refresh passes true, while load-more passes false to fetch the next page.
            mPresenter.loadLiveListData(liveType, true)
        }
        //加载更多
        liveAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            mPresenter.loadLiveListData(liveType, false)
        }, rc_common)
        //列表item点击回调，跳转直播室
        liveAdapter.setOnItemClickListener { _, _, position ->
            when (liveType) {
                live_now -> {
                    CommonUtils.intentBrowser(activity, liveAdapter.getData()[position].url)
                }
                live_coming -> {
                    CommonUtils.intentBrowser(activity, liveAdapter.getData()[position].url)
                }
            }
        }
        //列表item长按回调，设置收藏状态
        liveAdapter.setOnItemLongClickListener { _, _, position ->
            mPresenter.setCollectState(liveAdapter.getData()[position])
            // Returning true consumes the long press, so it does not also fire as a click.
            true
        }
        //页面状态错误点击回调
        status_view_common.setOnRetryClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                mPresenter.loadLiveListData(liveType, false)
            }
        })
        //开始加载时，设置页面状态为加载中
        showLoadingView()
        //加载列表数据，默认调用刷新接口
        mPresenter.loadLiveListData(liveType, true)
    }

    override fun showLoadingView() {
        status_view_common.showLoading()
    }
    override fun hideLoadingView() {
        // Switches only while a loading or error state is showing, so repeated calls leave an
        // already visible list alone.
        if (status_view_common.getViewStatus() != MultipleStatusView.STATUS_CONTENT) {
            status_view_common.showContent()
        }

    }
    override fun setRequestError(code:Int,msg: String) {
        // While the page has never shown content, the error replaces the whole page, with a
        // separate view for network errors. Once content is showing, the error counts as a failed
        // load-more, so the list stays and only the footer reports failure. The toast shows in
        // both cases.
        if (status_view_common.getViewStatus() != MultipleStatusView.STATUS_CONTENT) {
            when (code) {
                ErrorStatus.NETWORK_ERROR -> {
                    status_view_common.showNoNetwork()
                }
                else -> {
                    status_view_common.showError()
                }
            }
        }else{
            liveAdapter.loadMoreFail()
        }
        CommonUtils.toast(activity, msg)
    }
    override fun setLoadMoreFail() {
        liveAdapter.loadMoreFail()
    }
    override fun clearLiveList() {
        // Clears the backing list directly and tells the adapter so the list is redrawn right away.
        liveAdapter.getData().clear()
        liveAdapter.notifyDataSetChanged()
    }
    override fun setFinishRefresh() {
        // Finishes only an active refresh, so calling this after a load-more does nothing.
        if (srf_common.state == RefreshState.Refreshing) {
            srf_common.finishRefresh()
        }
    }
    override fun setLiveListData(liveList: List<LiveEntity.DataBean>) {
        // Appends rather than replaces, so a refresh must clear the list first.
        liveAdapter.addData(liveList)
        rc_common.stopScroll()
        // A page shorter than 15 rows marks the end. For example, 10 rows calls loadMoreEnd, while
        // exactly 15 keeps load-more enabled and triggers one more request.
        if (liveList.size < 15) {
            liveAdapter.loadMoreEnd()
        } else {
            liveAdapter.loadMoreComplete()
        }
    }
    override fun showCollectOrShareDialog(isCollect: Boolean) {
        MaterialDialog.Builder(activity)
            .items(
                if (!isCollect) {
                    "收藏"
                } else {
                    "取消收藏"
                }, "分享"
            )
            .itemsCallback { _, _, p2, _ ->
                when (p2) {
                    // Index 0 is the collect or uncollect item, whose label depends on isCollect,
                    // and index 1 is share.
                    0 -> {
                        mPresenter.changeCollectState(isCollect)
                    }
                    1 -> {
                        mPresenter.shareLive(activity)
                    }
                }
            }
            .show()
    }

    override fun showCollectCancel() {
        CommonUtils.toast(activity, "已取消收藏")
    }

    override fun showCollectSuccess() {
        CommonUtils.toast(activity, "收藏成功")
    }

    companion object {
        //正在直播
        val live_now = 1
        //即将直播
        val live_coming = 2
        //录播回顾
        val live_finish = 3
        val LIVE_TYPE = "liveType"
        /**
         * Stores the type under LIVE_TYPE, which initData reads back.
         */
        fun newInstance(type: Int): LiveFragment {
            val liveFragment = LiveFragment()
            val bundle = Bundle()
            bundle.putInt(LIVE_TYPE, type)
            liveFragment.arguments = bundle
            return liveFragment
        }
    }

}
