/*
 * Shows a paged list of notices of one type, passed in as an intent extra, and hands all fetching
 * to a presenter that reports back through the view callbacks. initView wires the list, its empty
 * view and the loading overlay, then asks for the first page. Pull-to-refresh asks for the first
 * page again, and load-more asks for the next one. The presenter then drives the display through
 * setNoticeList, clearList, setLoadMoreFail, setFinishRefresh, hideLoadingView and
 * setRequestError. noticeList backs the adapter that all of these update.
 */
package com.rallavik.app.main.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.rallavik.app.common.base.BaseMvpActivity
import com.rallavik.app.common.entity.NoticeBean
import com.rallavik.app.common.widget.MultipleStatusView
import com.rallavik.app.main.R
import com.rallavik.app.main.adapter.NoticeAdapter
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.presenter.NoticeListPresenter
import com.scwang.smartrefresh.layout.constant.RefreshState
import kotlinx.android.synthetic.main.activity_notice_list.*

class NoticeListActivity : BaseMvpActivity<NoticeListPresenter>(), GaoKaoContract.INoticeListView {

    companion object {
        const val NOTICE_TYPE = "NOTICE_TYPE"
        /**
         * The type string is stored under NOTICE_TYPE, which is the key initView reads back.
         */
        fun startActivity(context: Context, type: String) {
            val intent = Intent(context, NoticeListActivity::class.java)
            intent.putExtra(NOTICE_TYPE, type)
            context.startActivity(intent)
        }
    }

    override fun createPresenter(): NoticeListPresenter {
        return mPresenter
    }

    // Lazy creation means createPresenter and initView both get this single instance.
    private val mPresenter: NoticeListPresenter by lazy { NoticeListPresenter() }
    override fun setLayoutId(): Int {
        return R.layout.activity_notice_list
    }

    private val noticeList = arrayListOf<NoticeBean>()
    // Field initializers run before initView, so the adapter already exists when it is attached to
    // the RecyclerView.
    private val noticeAdapter = NoticeAdapter(noticeList)
    override fun initView(savedInstanceState: Bundle?) {
        // This is null when the activity is started without the NOTICE_TYPE extra, and it is
        // passed on unchanged to every presenter request.
        val noticeType = intent.getStringExtra(NOTICE_TYPE)
        toolbar_notice_list.ivBack.setOnClickListener { finish() }
        rc_common.layoutManager = LinearLayoutManager(this)
        rc_common.adapter = noticeAdapter
        // The adapter shows this view whenever its data is empty.
        noticeAdapter.emptyView = this.createEmptyView(rc_common)
        // The loading overlay stays up until hideLoadingView or setRequestError replaces it.
        showLoadingView()
        mPresenter.getNoticeList(true, noticeType)
        // The position indexes the adapter's current data, so the clicked notice's id is opened in
        // the detail screen under "NOTICE".
        val mOnItemClickListener =
            BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                NewsOrNoticeDetailActivity.startActivity(this@NoticeListActivity, "NOTICE", noticeAdapter.data[position].id)
            }
        noticeAdapter.onItemClickListener = mOnItemClickListener
        // Refresh requests with true and load-more with false, which separates a first-page
        // request from a next-page request.
        srf_common.setOnRefreshListener {
            mPresenter.getNoticeList(true, noticeType)
        }
        noticeAdapter.setOnLoadMoreListener({
            mPresenter.getNoticeList(false, noticeType)
        }, rc_common)

    }

    override fun setNoticeList(noticeList: List<NoticeBean>) {
        // New items are appended, so earlier pages stay until clearList empties the data.
        noticeAdapter.addData(noticeList)
        // A page smaller than 15 is taken as the last one. For example, 9 items call loadMoreEnd
        // and stop further loading, while 15 items call loadMoreComplete and allow another
        // request.
        if (noticeList.size < 15) {
            noticeAdapter.loadMoreEnd()
        } else {
            noticeAdapter.loadMoreComplete()
        }

    }

    override fun showLoadingView() {
        status_view_common.showLoading()
    }

    override fun hideLoadingView() {
        // Once the content is visible, repeated calls do nothing.
        if (status_view_common.viewStatus != MultipleStatusView.STATUS_CONTENT) {
            status_view_common.showContent()
        }

    }

    override fun setRequestError(code: Int, msg: String) {
        super.setRequestError(code, msg)
        // The error page replaces only the loading or empty state, so a failure after content is
        // shown leaves the list in place.
        if (status_view_common.viewStatus != MultipleStatusView.STATUS_CONTENT) {
            status_view_common.showError()
        }
    }

    override fun clearList() {
        // Clears the backing list and notifies the adapter so the display matches the empty data.
        noticeAdapter.data.clear()
        noticeAdapter.notifyDataSetChanged()
    }

    override fun setLoadMoreFail() {
        noticeAdapter.loadMoreFail()
    }

    override fun setFinishRefresh() {
        // This acts only during an active pull-to-refresh, so calls after the initial load or a
        // load-more are ignored.
        if (srf_common.state == RefreshState.Refreshing) {
            srf_common.finishRefresh()
        }
    }


}
