/*
 * Shows a paged list of courses in one of two modes picked by an intent extra: a category list
 * titled with the type name that loads at once, or a search screen that loads only after the user
 * submits text. initView wires the toolbar or search bar, the RecyclerView with a CourseAdapter,
 * and the coupon, sales and price-filter controls, which forward the current searchContent to the
 * shared CourseListPresenter. The presenter answers through the ICourseListView callbacks, which
 * clear or append rows, end load-more paging, stop the refresh header and mark which filter tabs
 * are selected.
 */
package com.rallavik.app.train.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.rallavik.app.common.base.BaseMvpActivity
import com.rallavik.app.common.entity.CourseBean
import com.rallavik.app.common.utils.CommonUtils
import com.rallavik.app.common.widget.MultipleStatusView
import com.rallavik.app.train.R
import com.rallavik.app.train.adapter.CourseAdapter
import com.rallavik.app.train.contract.TrainContract
import com.rallavik.app.train.dialog.BottomSelectPriceDialog
import com.rallavik.app.train.presenter.CourseListPresenter
import com.scwang.smartrefresh.layout.constant.RefreshState
import kotlinx.android.synthetic.main.activity_more_course.*

/**
 *更多课程界面
 */
class CourseListActivity : BaseMvpActivity<CourseListPresenter>(),
        TrainContract.ICourseListView {

    // Hands the base class the same lazily built presenter that initView calls directly, so both
    // sides work on one instance.
    override fun createPresenter(): CourseListPresenter {
        return mPresenter
    }

    private val mPresenter: CourseListPresenter by lazy { CourseListPresenter() }

    private val courseData = ArrayList<CourseBean>()

    private val courseAdapter: CourseAdapter by lazy { CourseAdapter(courseData) }

    private var typeId = ""
    private var typeName = ""

    private var activityType = 0//页面类型，是给普通课程使用（0）还是搜索页面使用(1)，1的时候添加了一个顶部的搜索框

    //筛选弹框
    internal var filtrateDialog: BottomSelectPriceDialog? = null

    // Stays empty in category mode; in search mode it holds the last submitted trimmed text, which
    // every refresh, load-more and filter call reuses.
    var searchContent = ""


    companion object {
        /**
         * Intent extra keys; TYPE_ID and TYPE_NAME are only written by the category starter.
         */
        const val TYPE_ID = "TYPE_ID"
        const val TYPE_NAME = "TYPE_NAME"
        const val ACTIVITY_TYPE = "ACTIVITY_TYPE"
        /**
         * Values stored under ACTIVITY_TYPE and compared against activityType.
         */
        const val target_content = 0
        const val search_content = 1


        /**
         * 启动一个正常更多课程的页面
         */
        fun startActivity(context: Context,name: String,typeId: String){
            val intent = Intent(context, CourseListActivity::class.java)
            intent.putExtra(TYPE_ID, typeId)
            intent.putExtra(TYPE_NAME, name)
            intent.putExtra(ACTIVITY_TYPE, target_content)
            context.startActivity(intent)
        }

        /**
         * 启动一个搜索页面
         */
        fun startActivity(context: Context){
            val intent = Intent(context, CourseListActivity::class.java)
            intent.putExtra(ACTIVITY_TYPE, search_content)
            context.startActivity(intent)
        }

    }

    override fun setLayoutId(): Int {
        return R.layout.activity_more_course
    }

    override fun initView(savedInstanceState: Bundle?) {
        // A missing extra falls back to category mode.
        activityType = intent.getIntExtra(ACTIVITY_TYPE, target_content)
        when(activityType){
            target_content->{
                // Both extras are set together by the three-argument starter, which is the only
                // path into this branch.
                typeId = intent.getStringExtra(TYPE_ID)
                typeName = intent.getStringExtra(TYPE_NAME)
                toolbar_more_course.tvTitle.text = "${typeName}课程"
                mPresenter.setTypeId(typeId)
                showLoadingView()
                mPresenter.getCourseList(searchContent,true)
                toolbar_more_course.ivBack.setOnClickListener { finish() }
                // Inside the activity, startActivity(this) resolves to the companion's Context
                // overload, so the right icon opens a second instance of this screen in search
                // mode.
                toolbar_more_course.ivRight.setOnClickListener { startActivity(this) }
            }
            search_content->{
                // Search mode swaps the title toolbar for the search bar and makes no request
                // until text is submitted.
                toolbar_more_course.visibility = View.GONE
                ll_more_course_search.visibility = View.VISIBLE
                iv_search_back.setOnClickListener {
                    finish()
                }
                tv_search.setOnClickListener {
                    val contentStr = et_search_content.textTrimmed
                    // Blank input only shows a toast, leaving searchContent and the list
                    // unchanged.
                    if (contentStr.isEmpty()) {
                        CommonUtils.toast(this@CourseListActivity, "请输入搜索内容")
                    } else {
                        CommonUtils.hideSoftInput(et_search_content, this@CourseListActivity)
                        searchContent = et_search_content.textTrimmed
                        // Search uses the loading dialog instead of the status view used by the
                        // first category load.
                        showLoadingDialog()
                        mPresenter.getCourseList(searchContent,true)
                    }
                }
            }
        }
        // Setup from here on is shared by both modes.
        rc_common.layoutManager = LinearLayoutManager(this)
        rc_common.adapter = courseAdapter
        courseAdapter.emptyView = createEmptyView(rc_common)
        courseAdapter.setType(CourseAdapter.all)
        // The coupon tab starts unselected and, unlike the other two tabs, has no icons.
        tv_course_list_coupons.setSelectState(false,null,null)
        tv_course_list_coupons.setOnClickListener { mPresenter.setHasCoupon(searchContent) }
        tv_course_list_sales.setOnClickListener { mPresenter.setDescSoldCount(searchContent) }
        tv_course_list_filtrate.setOnClickListener {
            // The dialog and its listener are built once and reused on later taps.
            if (filtrateDialog == null) {
                filtrateDialog = BottomSelectPriceDialog(this@CourseListActivity)
                filtrateDialog?.setOnItemClickListener(object : BottomSelectPriceDialog.IClickListener {
                    override fun onClickSure(lowerPrice: String, upperPrice: String) {
                        // The lower bound is stored first, so it is already set when
                        // setUpperPrice, the only price call that also takes the query, runs.
                        mPresenter.setLowerPrice(lowerPrice)
                        mPresenter.setUpperPrice(searchContent,upperPrice)
                    }
                })
            }
            filtrateDialog?.show()
        }
        srf_common.setOnRefreshListener { mPresenter.getCourseList(searchContent,false) }
        courseAdapter.setOnLoadMoreListener({ mPresenter.getCourseList(searchContent,false) }, rc_common)
        // The clicked row's course id opens its detail screen.
        courseAdapter.setOnItemClickListener { _, _, position ->
            CourseDetailActivity.startActivity(this@CourseListActivity,(courseAdapter.data[position] as CourseBean).id)
        }
    }


    override fun showLoadingView() {
        status_view_common.showLoading()
    }

    override fun hideLoadingView() {
        // 0 means the content is already shown
        if (status_view_common.viewStatus != MultipleStatusView.STATUS_CONTENT) {
            status_view_common.showContent()
        }
    }


    // Rows are appended, never replaced; a new query relies on clearCourseList running first.
    override fun setCourseList(courseList: List<CourseBean>) {
        courseAdapter.addData(courseList)
        rc_common.stopScroll()
        // Fewer than 15 rows marks the last page: a reply of 7 calls loadMoreEnd and stops paging,
        // while a reply of 15 calls loadMoreComplete so another page can load, and an empty page
        // after that ends it.
        if (courseList.size < 15) {
            courseAdapter.loadMoreEnd()
        } else {
            courseAdapter.loadMoreComplete()
        }
    }

    override fun setCourseListLoadMoreFail() {
        courseAdapter.loadMoreFail()
    }

    override fun setFinishRefresh() {
        // Only acts while the header is refreshing, so calls after the first load, a search or a
        // load-more leave it alone.
        if (srf_common.state == RefreshState.Refreshing) {
            srf_common.finishRefresh()
        }
    }

    // Clears the adapter's list and notifies it so the view drops the old rows at once.
    override fun clearCourseList() {
        courseAdapter.data.clear()
        courseAdapter.notifyDataSetChanged()
    }

    override fun setSelectCoupon(isSelect: Boolean) {
        tv_course_list_coupons.setSelectState(isSelect,null,null)
    }

    override fun setSelectFiltrate(isSelect: Boolean) {
        // The filter and sales tabs pass a red and a black icon for the selected and unselected
        // looks.
        tv_course_list_filtrate.setSelectState(isSelect,ContextCompat.getDrawable(this, R.mipmap.icon_filtrate_red),ContextCompat.getDrawable(this, R.mipmap.icon_filtrate_black))
    }

    override fun setSelectSoldCount(isSelect: Boolean) {
        tv_course_list_sales.setSelectState(isSelect,ContextCompat.getDrawable(this, R.mipmap.icon_up_sort_red),ContextCompat.getDrawable(this, R.mipmap.icon_up_sort_black))
    }


    override fun onResume() {
        super.onResume()
        // In search mode the keyboard is raised each time the screen comes to the front and
        // lowered when it leaves.
        if(activityType == search_content){
            CommonUtils.showSoftInput(et_search_content, this)
        }
    }

    override fun onPause() {
        super.onPause()
        if(activityType == search_content){
            CommonUtils.hideSoftInput(et_search_content, this)
        }
    }

}
