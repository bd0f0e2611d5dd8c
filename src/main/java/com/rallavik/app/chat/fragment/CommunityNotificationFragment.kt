/*
 * Loads community notifications page by page into a RecyclerView and opens the related post when
 * an item's detail button is tapped. initData sets up the adapter, its load-more listener and its
 * child-click handler, then requests the first page. getNotifications fetches the current page off
 * the main thread, tied to the fragment's lifecycle, and passes results to setNotificationData on
 * the main thread. The shared page counter decides which UI responds: page 1 uses the full-screen
 * status view, and later pages use the adapter's load-more footer.
 */
package com.rallavik.app.chat.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.rallavik.app.chat.R
import com.rallavik.app.chat.adapter.CommunityNotificationAdapter
import com.rallavik.app.common.base.BaseFragment
import com.rallavik.app.common.entity.community.CommunityNotificationEntity
import com.rallavik.app.common.network.RetrofitHelper
import com.rallavik.app.common.network.RxGlobalErrorUtils
import com.rallavik.app.common.router.RouterService
import com.rallavik.app.common.utils.CommonUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_community_notification.*

/**
 * <pre>
 *     desc   : 圈子通知 Fragment
 * </pre>
 */
class CommunityNotificationFragment : BaseFragment() {

    // The 1-based page to request next; load-more raises it and a failed later page lowers it
    // again, and the value 1 sends results and errors to the full-screen status view.
    private var page = 1
    // The adapter is built over this list, and both the empty check and the click lookup by
    // adapter position read it directly.
    private val notificationList = ArrayList<CommunityNotificationEntity.DataBean>()
    private val notificationAdapter = CommunityNotificationAdapter(notificationList)

    override fun setFragmentLayoutId(): Int = R.layout.fragment_community_notification

    override fun initData(savedInstanceState: Bundle?) {

        rvCommunityNotification.layoutManager = LinearLayoutManager(activity)
        rvCommunityNotification.adapter = notificationAdapter
        // Passing the RecyclerView lets the adapter fire this listener when its load-more footer
        // scrolls into view.
        notificationAdapter.setOnLoadMoreListener(
            BaseQuickAdapter.RequestLoadMoreListener {
                // The page is bumped before the request and rolled back on failure, so a
                // failed load-more asks for the same page again when retried.
                page++
                getNotifications()
            },
            rvCommunityNotification
        )
        notificationAdapter.onItemChildClickListener =
            BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
                when (view.id) {
                    R.id.tvSeeDetail -> {
                        val notification = notificationList[position]
                        // able_id must hold at least two comma-separated parts, community id first
                        // and post id second; for example "12,345" gives community "12" and post
                        // "345", and a value with no comma makes ids[1] throw.
                        val ids = notification.able_id.split(",")
                        val communityId = ids[0]
                        val postId = ids[1]
                        RouterService
                            .communityRouter
                            .startPostDetailActivity(activity, communityId, postId)
                    }
                    else -> {
                    }
                }
            }

        // Runs with page still at 1, so the first request shows the full-screen loading state.
        getNotifications()
    }

    override fun initView(view: View) {

    }

    /**
     * 获取所有用户通知
     */
    @SuppressLint("CheckResult")
    private fun getNotifications() {
        if (page == 1) statusView.showLoading()
        RetrofitHelper.getCommunityApi()
            .getCommunityNotifications(page)
            .subscribeOn(Schedulers.io())
            .compose(bindToLifecycle())
            .compose<CommunityNotificationEntity>(RxGlobalErrorUtils.handleGlobalError(activity))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { communityNotificationEntity ->
                if (page == 1) statusView.showContent()
                setNotificationData(communityNotificationEntity.data)
            }, Consumer { throwable ->
                if (page == 1) statusView.showError() else {
                    page--
                    notificationAdapter.loadMoreFail()
                }
                // On a failed later page the page is stepped back and the load-more footer is
                // switched to its failed state so it can be retried.
                CommonUtils.toast(activity, throwable.message)
            })
    }

    // Appends the page, then picks the list state: if the whole list is empty, the empty view
    // shows; a page shorter than 15 items marks the end, so 7 items stops further loading while
    // exactly 15 leaves load-more enabled, and a later page of 0 items also ends loading.
    private fun setNotificationData(data: List<CommunityNotificationEntity.DataBean>) {
        notificationAdapter.addData(data)
        if (notificationList.isEmpty()) {
            statusView.showEmpty()
        } else if (data.size < 15) {
            notificationAdapter.loadMoreEnd()
        } else {
            notificationAdapter.loadMoreComplete()
        }
    }

    companion object {

        fun newInstance(): CommunityNotificationFragment {
            return CommunityNotificationFragment().apply {
                arguments = Bundle()
            }
        }
    }
}
