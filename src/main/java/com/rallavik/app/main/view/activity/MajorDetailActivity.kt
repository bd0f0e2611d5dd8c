/*
 * Shows a major's detail page: a header with name, intro, courses, prospects and a grid of
 * recommended colleges, above a paged list of related news. initView wires the toolbar, both
 * adapters and the header, then shows the loading state and asks the presenter for the detail
 * data. The presenter answers through setMajorDetailData, then through setMajorNewsMoreList or
 * setMajorNewsMoreFail for later news pages, and through the two collect-state callbacks that swap
 * the favorite icon. The college grid first holds at most 8 entries; its footer swaps in the full
 * list kept in allCollegeList.
 */
package com.rallavik.app.main.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.rallavik.app.common.base.BaseMvpActivity
import com.rallavik.app.common.utils.ShareUtil
import com.rallavik.app.common.widget.MultipleStatusView
import com.rallavik.app.common.widget.MyToolBar
import com.rallavik.app.main.R
import com.rallavik.app.main.adapter.MajorCollegeAdapter
import com.rallavik.app.main.adapter.MajorNewsAdapter
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.entity.MajorDetail
import com.rallavik.app.main.entity.MajorDetailEntity
import com.rallavik.app.main.entity.MajorNewsBean
import com.rallavik.app.main.presenter.MajorDetailPresenter
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * Implements the detail view contract, so these overrides are the presenter's only way to push
 * data and state back into the screen.
 */
class MajorDetailActivity : BaseMvpActivity<MajorDetailPresenter>(), GaoKaoContract.IMajorDetailView {

    private lateinit var tvMajorName: TextView
    private lateinit var tvMajorIntro: TextView
    private lateinit var tvMajorCourses: TextView
    private lateinit var tvMajorVista: TextView
    private lateinit var rcCollege: RecyclerView

    /**
     * Built lazily and handed out by createPresenter, so the base class and the calls in this
     * activity use the same presenter instance.
     */
    private val mPresenter: MajorDetailPresenter by lazy { MajorDetailPresenter() }
    private val majorNewsList = ArrayList<MajorNewsBean>()
    private val majorNewsAdapter = MajorNewsAdapter(majorNewsList)

    private val collegeList = ArrayList<MajorDetailEntity.DataBean.CollegesBean>()
    /**
     * Filled only when a major has more than 8 colleges, and only read by the footer click that
     * expands the grid.
     */
    private val allCollegeList = ArrayList<MajorDetailEntity.DataBean.CollegesBean>()
    private val collegeAdapter = MajorCollegeAdapter(collegeList)
    private lateinit var footView: View

    companion object {
        const val MAJOR_ID = "MAJOR_ID"

        /**
         * The id travels as an Int extra under MAJOR_ID; initView reads it back with 0 as the
         * default.
         */
        fun startActivity(context: Context, majorId: Int) {
            val intent = Intent(context, MajorDetailActivity::class.java)
            intent.putExtra(MAJOR_ID, majorId)
            context.startActivity(intent)
        }
    }

    override fun createPresenter(): MajorDetailPresenter {
        return mPresenter
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_major_detail
    }

    override fun showLoadingView() {
        findViewById<MultipleStatusView>(R.id.status_view_common).showLoading()
    }

    /**
     * Switches to content only if another state is showing, so repeated calls after the first
     * successful load change nothing.
     */
    override fun hideLoadingView() {
        val statusView = findViewById<MultipleStatusView>(R.id.status_view_common)
        if (statusView.viewStatus != MultipleStatusView.STATUS_CONTENT) {
            findViewById<MultipleStatusView>(R.id.status_view_common).showContent()
        }
    }

    override fun setRequestError(code: Int, msg: String) {
        // The error view replaces the page only before any content has been shown; once the page
        // is in content state, later request errors leave it visible.
        super.setRequestError(code, msg)
        val statusView = findViewById<MultipleStatusView>(R.id.status_view_common)
        if (statusView.viewStatus != MultipleStatusView.STATUS_CONTENT) {
            findViewById<MultipleStatusView>(R.id.status_view_common).showError()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // A missing extra gives 0, which is still passed to both presenter requests below.
        val majorId = intent.getIntExtra(MAJOR_ID, 0)
        val myToolBar = findViewById<MyToolBar>(R.id.toolbar_major_detail)
        myToolBar.ivBack.setOnClickListener { this@MajorDetailActivity.finish() }
        // Pull-to-refresh is off, so new news only arrives through the load-more listener.
        findViewById<SmartRefreshLayout>(R.id.srf_common).setEnableRefresh(false)
        findViewById<RecyclerView>(R.id.rc_common).layoutManager = LinearLayoutManager(this@MajorDetailActivity)
        findViewById<RecyclerView>(R.id.rc_common).adapter = majorNewsAdapter

        // headerView
        val headerView = LayoutInflater.from(this@MajorDetailActivity).inflate(R.layout.layout_major_detail_header,
            findViewById<RecyclerView>(R.id.rc_common), false)
        majorNewsAdapter.setHeaderView(headerView)

        // emptyView
        val emptyView = LayoutInflater.from(this@MajorDetailActivity).inflate(R.layout.item_empty_view,
            findViewById<RecyclerView>(R.id.rc_common), false)
        emptyView.findViewById<TextView>(R.id.tv_empty_tip).text = "暂无专业资讯"
        majorNewsAdapter.setEmptyView(emptyView)
        // Keeps the header with the major's details visible even when the news list is empty and
        // the empty view shows.
        majorNewsAdapter.setHeaderAndEmpty(true)

        // headerView
        tvMajorName = headerView.findViewById(R.id.tv_major_detail_name)
        tvMajorIntro = headerView.findViewById(R.id.tv_major_detail_intro)
        tvMajorCourses = headerView.findViewById(R.id.tv_major_detail_courses)
        tvMajorVista = headerView.findViewById(R.id.tv_major_detail_vista)
        rcCollege = headerView.findViewById(R.id.rc_major_detail_college)
        // Four columns with 48 spacing, and the final true also adds spacing at the outer edges.
        rcCollege.layoutManager = GridLayoutManager(this@MajorDetailActivity, 4)
        rcCollege.addItemDecoration(GridSpacingItemDecoration(4, 48, true))
        // Keeps the nested grid from taking focus away from the outer news list.
        rcCollege.isFocusable = false
        rcCollege.isFocusableInTouchMode = false
        rcCollege.adapter = collegeAdapter

        val zeroCollegeView =
            LayoutInflater.from(this).inflate(R.layout.item_empty_view, rcCollege, false)
        zeroCollegeView.findViewById<TextView>(R.id.tv_empty_tip).text = "暂无推荐院校"
        collegeAdapter.setEmptyView(zeroCollegeView)

        footView = LayoutInflater.from(this).inflate(R.layout.footer_more_college, rcCollege, false)
        // Reads the adapter's current data, so after the footer expands the grid, positions past 7
        // map to the extra colleges.
        collegeAdapter.setOnItemClickListener { adapter, view, position ->
            val collegeBean = collegeAdapter.data[position]
            UniversityDetailActivity.startActivity(this, collegeBean.id)
        }
        // Replaces the first 8 colleges with the full list, drops the footer so it cannot be
        // pressed again, and redraws the grid.
        footView.setOnClickListener {
            collegeAdapter.data.clear()
            collegeAdapter.data.addAll(allCollegeList)
            collegeAdapter.removeAllFooterView()
            collegeAdapter.notifyDataSetChanged()
        }

        // Each time the list nears its end, the presenter fetches the next news page for this
        // majorId; the result arrives in setMajorNewsMoreList or setMajorNewsMoreFail.
        majorNewsAdapter.setOnLoadMoreListener({ mPresenter.getLoadMoreNewsList(majorId) },
            findViewById<RecyclerView>(R.id.rc_common))
        majorNewsAdapter.setOnItemClickListener { adapter, view, position ->
            val majorNewsBean = majorNewsList[position]
            NewsOrNoticeDetailActivity.startActivity(this@MajorDetailActivity,
                "MAJOR_NEWS", majorNewsBean.id)
        }

        // The loading view stays up until hideLoadingView or setRequestError changes it.
        showLoadingView()
        mPresenter.getMajorDetailData(majorId)
    }

    override fun setMajorDetailData(detailData: MajorDetail) {
        if (detailData.majorDetail != null) {
            val majorDetail = detailData.majorDetail!!
            tvMajorName.text = majorDetail.name
            tvMajorIntro.text = majorDetail.desc
            tvMajorCourses.text = majorDetail.courses
            tvMajorVista.text = majorDetail.vista
            // With 12 colleges, the first 8 are shown, the footer is added and all 12 are stored
            // for expansion; with exactly 8, the else branch shows all of them and adds no footer.
            if (majorDetail.colleges.size > 8) {
                val tempList = majorDetail.colleges
                for (i in 0 until tempList.size) {
                    if (i < 8) // 只拿前8个
                        collegeList.add(tempList[i])
                }
                collegeAdapter.notifyDataSetChanged()
                collegeAdapter.setFooterView(footView)
                allCollegeList.addAll(tempList)
            } else {
                collegeAdapter.addData(majorDetail.colleges)
            }
            // The collect and share buttons get listeners only when detail data arrived, and both
            // use the majorDetail captured here.
            mPresenter.setCollectState(majorDetail.is_favorite)
            findViewById<MyToolBar>(R.id.toolbar_major_detail).ivRight.setOnClickListener {
                mPresenter.changeCollectState(majorDetail.id.toString())
            }
            findViewById<MyToolBar>(R.id.toolbar_major_detail).ivRight2.setOnClickListener {
                val url = ShareUtil.getMajorShareUrl(majorDetail.id)
                val title = majorDetail.name
                val desc = majorDetail.desc
                ShareUtil.shareWeb(this@MajorDetailActivity, url, title, desc)
            }
        }

        // Appends the first news page from the detail response, then stops any scroll in progress
        // on the outer list.
        if (detailData.majorNews != null) {
            majorNewsAdapter.addData(detailData.majorNews!!)
            findViewById<RecyclerView>(R.id.rc_common).stopScroll()
        }
    }

    override fun setMajorNewsMoreList(newsList: List<MajorNewsBean>) {
        majorNewsAdapter.addData(newsList)
        rcCollege.stopScroll()
        // Pages hold 15 items: a page of 7 ends paging, while a full page of 15 keeps load-more
        // enabled for another request.
        if (newsList.size < 15) {
            majorNewsAdapter.loadMoreEnd()
        } else {
            majorNewsAdapter.loadMoreComplete()
        }
    }

    override fun setMajorNewsMoreFail() {
        // Marks the pending load-more as failed rather than ended, so paging is not closed off.
        majorNewsAdapter.loadMoreFail()
    }

    override fun setAddCollectState() {
        // Shows the collected icon on the toolbar's right button; setCancelCollectState below
        // restores the uncollected one.
        findViewById<MyToolBar>(R.id.toolbar_major_detail).ivRight.setImageResource(R.mipmap.icon_collect)
    }

    override fun setCancelCollectState() {
        findViewById<MyToolBar>(R.id.toolbar_major_detail).ivRight.setImageResource(R.mipmap.icon_uncollect)
    }

}
