/*
 * Runs one search screen that serves six kinds of search, picked by the type string in the
 * launching Intent. initView chooses the adapter for the shared list, sets the hint and scope
 * label, then either loads saved history or, for specialists, runs a first search with an empty
 * keyword. listener wires the back button, search button, load-more, item clicks and the scope
 * selector, and each sends the current searchType and searchContent to SearchPresenter. The
 * presenter answers through the ISearchView methods: clear methods empty a list, set methods
 * append a page and decide whether paging goes on, fail methods mark a page as failed, and the
 * dialog methods offer years or provinces.
 */
package com.rallavik.app.main.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.afollestad.materialdialogs.MaterialDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.rallavik.app.common.base.BaseMvpActivity
import com.rallavik.app.common.entity.CollegeBean
import com.rallavik.app.common.entity.MajorBean
import com.rallavik.app.common.entity.SpecialistBean
import com.rallavik.app.common.entity.search.SearchHistoryBean
import com.rallavik.app.common.utils.CommonUtils
import com.rallavik.app.common.widget.MultipleStatusView
import com.rallavik.app.main.R
import com.rallavik.app.main.adapter.CollegeHeatAdapter
import com.rallavik.app.main.adapter.MajorChildAdapter
import com.rallavik.app.main.adapter.MajorPaymentAdapter
import com.rallavik.app.main.adapter.SearchHistoryAdapter
import com.rallavik.app.main.adapter.SpecialistConsultAdapter
import com.rallavik.app.main.adapter.UniversityLibAdapter
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.entity.CollegeHeatBean
import com.rallavik.app.main.entity.DirBean
import com.rallavik.app.main.entity.MajorPaymentBean
import com.rallavik.app.main.entity.event.SelectCollegeEvent
import com.rallavik.app.main.presenter.SearchPresenter

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_search.*

import org.greenrobot.eventbus.EventBus

/**
 * Each search type uses one of five adapters, but all five share the single rc_common list, and
 * only the adapter attached in initView is ever seen.
 */
class SearchActivity : BaseMvpActivity<SearchPresenter>(), GaoKaoContract.ISearchView {

    /**
     * The same lazy instance is returned from createPresenter, so the base class and this activity
     * talk to one presenter.
     */
    private val mPresenter: SearchPresenter by lazy {
        SearchPresenter()
    }

    /**
     * Empty until initView reads the Intent extra; a value matching no constant falls to the else
     * branch, which attaches no adapter and only wires listeners.
     */
    private var searchType = ""
    /**
     * The last keyword that was submitted. The load-more listeners reuse it, so later pages match
     * the search that began paging; it stays empty until a search or a history tap sets it.
     */
    private var searchContent = ""

    //意向院校
    private val searchCollegeList = arrayListOf<CollegeBean>()
    /**
     * Shared by the intention-college and normal-college types; only the item click tells the two
     * apart.
     */
    private val collegeAdapter: UniversityLibAdapter by lazy {
        UniversityLibAdapter(searchCollegeList)
    }

    //搜索专业
    private val searchMajorList = arrayListOf<MajorBean>()
    private val majorAdapter: MajorChildAdapter by lazy {
        MajorChildAdapter(searchMajorList)
    }

    //热门院校
    private val searchHeatCollegeList = arrayListOf<CollegeHeatBean>()
    private val heatCollegeAdapter: CollegeHeatAdapter by lazy {
        CollegeHeatAdapter(searchHeatCollegeList)
    }

    //热销专业
    private val searchHeatMajorList = arrayListOf<MajorPaymentBean>()
    private val heatMajorAdapter: MajorPaymentAdapter by lazy {
        MajorPaymentAdapter(searchHeatMajorList)
    }

    //专家咨询
    private val specialistList = arrayListOf<SpecialistBean>()
    private val specialistAdapter: SpecialistConsultAdapter by lazy {
        SpecialistConsultAdapter(specialistList)
    }

    companion object {
        const val SEARCH_TYPE = "SEARCH_TYPE"
        const val SEARCH_INTENTION_COLLEGE = "SEARCH_INTENTION_COLLEGE"
        const val SEARCH_SPECIALIST = "SEARCH_SPECIALIST"
        const val SEARCH_NORMAL_COLLEGE = "SEARCH_NORMAL_COLLEGE"
        const val SEARCH_MAJOR = "SEARCH_MAJOR"
        const val SEARCH_HEAT_MAJOR = "SEARCH_HEAT_MAJOR"
        const val SEARCH_HEAT_COLLEGE = "SEARCH_HEAT_COLLEGE"

        /**
         * The searchType passed here should be one of the constants above, since initView branches
         * on it.
         */
        fun startActivity(context: Context, searchType: String) {
            val intent = Intent(context, SearchActivity::class.java)
            intent.putExtra(SEARCH_TYPE, searchType)
            context.startActivity(intent)
        }
    }

    override fun createPresenter(): SearchPresenter {
        return mPresenter
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_search
    }

    override fun showLoadingView() {
        status_view_common.showLoading()
    }

    override fun hideLoadingView() {
        // Switches to content only when another state is showing, so repeated calls leave the view
        // alone.
        if (status_view_common.viewStatus != MultipleStatusView.STATUS_CONTENT) {
            status_view_common.showContent()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        searchType = intent.getStringExtra(SEARCH_TYPE)
        rc_common.layoutManager = LinearLayoutManager(this)
        srf_common.setEnableRefresh(false)
        // Every branch ends by calling listener, so the click and paging handlers are wired for
        // any search type.
        when (searchType) {
            SEARCH_INTENTION_COLLEGE -> {
                et_search_content.hint = "搜索你想搜的大学"
                rc_common.adapter = collegeAdapter
                collegeAdapter.emptyView = createEmptyView(rc_common)
                tv_search_scope.visibility = View.GONE
                mPresenter.getSearchHistoryFromDataBase(searchType)
                listener()
            }
            SEARCH_SPECIALIST -> {
                et_search_content.hint = "搜索知名专家"
                rc_common.adapter = specialistAdapter
                specialistAdapter.emptyView = createEmptyView(rc_common)
                tv_search_scope.text = "全国"
                // Specialists show no saved history; the empty-keyword search fills the list at
                // once, with the scope label set to the nationwide text.
                mPresenter.getSearchList("", SEARCH_SPECIALIST, true)
                listener()
            }
            SEARCH_NORMAL_COLLEGE -> {
                //通用页面搜索院校
                et_search_content.hint = "搜索你想搜的大学"
                rc_common.adapter = collegeAdapter
                collegeAdapter.emptyView = createEmptyView(rc_common)
                tv_search_scope.visibility = View.GONE
                mPresenter.getSearchHistoryFromDataBase(searchType)
                listener()
            }
            SEARCH_MAJOR -> {
                et_search_content.hint = "搜索你想搜的专业"
                rc_common.adapter = majorAdapter
                majorAdapter.emptyView = createEmptyView(rc_common)
                tv_search_scope.visibility = View.GONE
                mPresenter.getSearchHistoryFromDataBase(searchType)
                listener()
            }
            SEARCH_HEAT_MAJOR -> {
                et_search_content.hint = "搜索专业"
                rc_common.adapter = heatMajorAdapter
                heatMajorAdapter.emptyView = createEmptyView(rc_common)
                // For heat searches the scope is a year, starting at the current calendar year;
                // tapping it opens the year dialog.
                tv_search_scope.text = "${Calendar.getInstance().get(Calendar.YEAR)}"
                mPresenter.getSearchHistoryFromDataBase(searchType)
                listener()
            }
            SEARCH_HEAT_COLLEGE -> {
                et_search_content.hint = "搜索大学"
                rc_common.adapter = heatCollegeAdapter
                heatCollegeAdapter.emptyView = createEmptyView(rc_common)
                tv_search_scope.text = "${Calendar.getInstance().get(Calendar.YEAR)}"
                mPresenter.getSearchHistoryFromDataBase(searchType)
                listener()
            }
            else -> {
                listener()
            }
        }
    }

    private fun listener() {
        iv_search_back.setOnClickListener {
            finish()
        }

        //搜索
        tv_search.setOnClickListener {
            // Blank input only shows a toast; nothing is sent and searchContent keeps its old
            // value.
            val str = et_search_content.textTrimmed
            if (str.isEmpty()) {
                CommonUtils.toast(this, "请输入搜索内容")
            } else {
                CommonUtils.hideSoftInput(et_search_content, this)
                searchContent = str
                // The true flag marks a fresh first-page search; the load-more calls below pass
                // false to fetch the next page of the same keyword.
                mPresenter.getSearchList(searchContent, searchType, true)
            }
        }

        //滑动加载更多
        collegeAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener { mPresenter.getSearchCollegeList(searchContent, false) }, rc_common)
        // Like the college adapter above, every adapter gets a load-more listener bound to
        // rc_common, even though only one is attached; each asks for the next page using the
        // stored searchContent.
        majorAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener { mPresenter.getSearchMajorList(searchContent, false) }, rc_common)
        heatCollegeAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener { mPresenter.getSearchHeatCollegeList(searchContent, false) }, rc_common)
        heatMajorAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener { mPresenter.getSearchHeatMajorList(searchContent, false) }, rc_common)
        specialistAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener { mPresenter.getSearchSpecialistList(searchContent, false) }, rc_common)

        //item点击
        collegeAdapter.setOnItemClickListener { _, _, i ->
            when (searchType) {
                // For the intention type the chosen college is posted on the default EventBus and
                // the screen closes, so whoever listens for SelectCollegeEvent receives the
                // choice; the normal type opens the detail page and stays here.
                SEARCH_INTENTION_COLLEGE -> {
                    EventBus.getDefault().post(SelectCollegeEvent(collegeAdapter.data[i]))
                    finish()
                }
                SEARCH_NORMAL_COLLEGE -> {
                    UniversityDetailActivity.startActivity(this, collegeAdapter.data[i].id)
                }
            }
        }
        majorAdapter.setOnItemClickListener { _, _, i -> MajorDetailActivity.startActivity(this, majorAdapter.data[i].id) }
        // Heat colleges open their detail page by college_id rather than id.
        heatCollegeAdapter.setOnItemClickListener { _, _, i -> UniversityDetailActivity.startActivity(this, heatCollegeAdapter.data[i].college_id) }
        heatMajorAdapter.setOnItemClickListener { _, _, i -> MajorDetailActivity.startActivity(this, heatMajorAdapter.data[i].id) }
        specialistAdapter.setOnItemClickListener { _, _, i -> SpecialistDetailActivity.startActivity(this, specialistAdapter.data[i].id) }

        //选择地区、年份
        tv_search_scope.setOnClickListener {
            // Only the heat types and the specialist type react; the other types hide this label
            // in initView.
            CommonUtils.hideSoftInput(this)
            when (searchType) {
                SEARCH_HEAT_COLLEGE,
                SEARCH_HEAT_MAJOR -> {//年份
                    mPresenter.getRecentYearsList()
                }
                SEARCH_SPECIALIST -> {//省份
                    mPresenter.requestProvinceDialog()
                }
            }
        }
    }

    override fun showSelectYearDialog(yearList: ArrayList<String>) {
        MaterialDialog.Builder(this)
                .items(yearList)
                .title("请选择年份")
                .itemsColor(ContextCompat.getColor(this, R.color.color_333333))
                .itemsCallback { _, _, i, sequence ->
                    tv_search_scope.text = sequence
                    // The index i points into yearList; picking a year stores it in the presenter
                    // but does not start a search here.
                    mPresenter.setSelectYear(i)
                }
                .show()
    }

    override fun showSelectProvinceDialog(provinceList: ArrayList<DirBean>) {
        // Names are copied in the same order, so the dialog's index i lines up with provinceList
        // when passed to setSelectProvince.
        val arrayName = arrayListOf<String>()
        for (province in provinceList) {
            arrayName.add(province.name)
        }
        MaterialDialog.Builder(this)
                .items(arrayName)
                .negativeText("取消")
                .negativeColor(ContextCompat.getColor(this, R.color.color_FF6A53))
                .itemsColor(ContextCompat.getColor(this, R.color.color_333333))
                .itemsCallback { _, _, i, sequence ->
                    tv_search_scope.text = sequence
                    mPresenter.setSelectProvince(i)
                    // Re-runs the specialist search with whatever is in the field now, which may
                    // differ from searchContent if the user typed without pressing search.
                    when (searchType) {
                        SEARCH_SPECIALIST -> {
                            //搜索专家
                            mPresenter.getSearchList(et_search_content.textTrimmed, SEARCH_SPECIALIST, true)
                        }
                    }
                }
                .show()
    }

    override fun setSearchCollegeList(collegeList: List<CollegeBean>) {
        collegeAdapter.addData(collegeList)
        // Stops any scroll still in motion once the new rows are appended.
        rc_common.stopScroll()
        // College pages count as full at 8 rows: a page of 7 ends paging, while a page of exactly
        // 8 keeps it open, and if the next request returns 0 rows paging ends then.
        if (collegeList.size < 8) {
            collegeAdapter.loadMoreEnd()
        } else {
            collegeAdapter.loadMoreComplete()
        }
    }

    override fun setSearchMajorList(majorList: List<MajorBean>) {
        majorAdapter.addData(majorList)
        rc_common.stopScroll()
        // The other four lists use 15 as the full-page size: 14 rows ends paging, 15 allows
        // another request.
        if (majorList.size < 15) {
            majorAdapter.loadMoreEnd()
        } else {
            majorAdapter.loadMoreComplete()
        }
    }

    override fun setSearchHeatCollegeList(heatCollegeList: List<CollegeHeatBean>) {
        heatCollegeAdapter.addData(heatCollegeList)
        rc_common.stopScroll()
        if (heatCollegeList.size < 15) {
            heatCollegeAdapter.loadMoreEnd()
        } else {
            heatCollegeAdapter.loadMoreComplete()
        }
    }

    override fun setSearchHeatMajorList(heatMajorList: List<MajorPaymentBean>) {
        heatMajorAdapter.addData(heatMajorList)
        rc_common.stopScroll()
        if (heatMajorList.size < 15) {
            heatMajorAdapter.loadMoreEnd()
        } else {
            heatMajorAdapter.loadMoreComplete()
        }
    }

    override fun setSearchSpecialistList(specialistList: List<SpecialistBean>) {
        specialistAdapter.addData(specialistList)
        rc_common.stopScroll()
        if (specialistList.size < 15) {
            specialistAdapter.loadMoreEnd()
        } else {
            specialistAdapter.loadMoreComplete()
        }
    }

    override fun clearCollegeList() {
        // Clears the backing list directly and then notifies the adapter so the rows redraw.
        collegeAdapter.getData().clear()
        collegeAdapter.notifyDataSetChanged()
    }

    override fun clearMajorList() {
        // Same clear-then-notify step as clearCollegeList, applied to the major list.
        majorAdapter.getData().clear()
        majorAdapter.notifyDataSetChanged()
    }

    override fun clearHeatCollegeList() {
        heatCollegeAdapter.getData().clear()
        heatCollegeAdapter.notifyDataSetChanged()
    }

    override fun clearHeatMajorList() {
        heatMajorAdapter.getData().clear()
        heatMajorAdapter.notifyDataSetChanged()
    }

    override fun clearSpecialistList() {
        specialistAdapter.getData().clear()
        specialistAdapter.notifyDataSetChanged()
    }

    override fun setCollegeListLoadMoreFail() {
        // Marks the pending load-more as failed on the adapter, so the rows already loaded stay
        // and paging is not closed.
        collegeAdapter.loadMoreFail()
    }

    override fun setMajorListLoadMoreFail() {
        majorAdapter.loadMoreFail()
    }

    override fun setHeatCollegeListLoadMoreFail() {
        heatCollegeAdapter.loadMoreFail()
    }

    override fun setHeatMajorListLoadMoreFail() {
        heatMajorAdapter.loadMoreFail()
    }

    override fun setSpecialistListLoadMoreFail() {
        specialistAdapter.loadMoreFail()
    }

    override fun onResume() {
        super.onResume()
        // The keyboard opens whenever the screen comes to the front and closes when it leaves, so
        // the field is ready for typing on return.
        CommonUtils.showSoftInput(et_search_content, this)
    }

    override fun onPause() {
        super.onPause()
        CommonUtils.hideSoftInput(et_search_content, this)
    }

    override fun showSearchHistroy(searchHistoryList: List<SearchHistoryBean>) {
        if (searchHistoryList.isNotEmpty()) {
            // Flexbox wraps the history keywords into rows of chips instead of one long column.
            val flexboxLayoutManager = FlexboxLayoutManager(this)
            flexboxLayoutManager.flexWrap = FlexWrap.WRAP
            flexboxLayoutManager.flexDirection = FlexDirection.ROW
            flexboxLayoutManager.alignItems = AlignItems.STRETCH
            rc_search_history.layoutManager = flexboxLayoutManager
            // The adapter gets its own copy, so later changes to the presenter's list do not reach
            // it.
            val list = arrayListOf<SearchHistoryBean>()
            list.addAll(searchHistoryList)
            val searchHistoryAdapter = SearchHistoryAdapter(list)
            rc_search_history.adapter = searchHistoryAdapter
            searchHistoryAdapter.setOnItemClickListener { _, _, i ->
                CommonUtils.hideSoftInput(et_search_content, this)
                // Both the field and searchContent take the keyword, so load-more after a history
                // tap pages through that keyword.
                et_search_content.setTextEx(searchHistoryAdapter.data[i].keyword)
                searchContent = searchHistoryAdapter.data[i].keyword
                mPresenter.getSearchList(searchContent, searchType, true)
            }

            // The clear button is wired only when there is history to clear.
            tv_clear_search_history.setOnClickListener {
                clearSearchHistoryDialog()
            }
        } else {
            // An empty history hides the whole history section.
            hideSearchHistroy()
        }
    }

    override fun hideSearchHistroy() {
        // Only hides; nothing shown here makes the section visible again.
        if (ll_search_history.visibility == View.VISIBLE) {
            ll_search_history.visibility = View.GONE
        }
    }

    /**
     * Deletes only after the user confirms, and passes the current searchType so the presenter
     * knows which history to clear.
     */
    private fun clearSearchHistoryDialog() {
        MaterialDialog.Builder(this)
                .content("是否删除所有搜索历史记录？")
                .negativeText("取消")
                .positiveText("确定")
                .positiveColor(ContextCompat.getColor(this, R.color.color_FF6A53))
                .onPositive { _, _ ->
                    mPresenter.clearSearchHistoryDataBase(searchType)
                }.show()
    }

}
