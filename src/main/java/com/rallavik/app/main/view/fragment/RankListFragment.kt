/*
 * Shows one of two paged ranking lists, chosen by the type that newInstance stores in the
 * arguments: college heat, with a province and year filter bar, or major payment, with a tip bar
 * instead. initData attaches the matching adapter and asks the presenter for the first page. The
 * presenter then drives the screen through the view callbacks below, which clear the list, append
 * pages, end load-more, finish the refresh and switch the loading, content and error states.
 * Refresh, load-more and filter picks all go back through the presenter.
 */
package com.rallavik.app.main.view.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View

import com.rallavik.app.common.base.BaseLazyLoadFragment
import com.rallavik.app.common.widget.MultipleStatusView
import com.rallavik.app.main.R
import com.rallavik.app.main.adapter.CollegeHeatAdapter
import com.rallavik.app.main.adapter.MajorPaymentAdapter
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.entity.CollegeHeatBean
import com.rallavik.app.main.entity.DirBean
import com.rallavik.app.main.entity.MajorPaymentBean
import com.rallavik.app.main.presenter.RankListPresenter
import com.rallavik.app.main.view.activity.MajorDetailActivity
import com.rallavik.app.main.view.activity.UniversityDetailActivity
import com.rallavik.app.main.view.dialog.SelectPopup
import com.scwang.smartrefresh.layout.constant.RefreshState
import kotlinx.android.synthetic.main.fragment_rank_list.*

import razerdp.basepopup.BasePopupWindow

/**
 * 排行榜
 */
class RankListFragment : BaseLazyLoadFragment<RankListPresenter>(), GaoKaoContract.IRankListView {

    /**
     * One presenter per fragment; initPresenter hands this same instance to the base class, so
     * both share it.
     */
    private val mPresenter by lazy {
        RankListPresenter()
    }
    /**
     * Stays 0 when no argument is set, which matches neither branch in initData or the refresh
     * listener, so no adapter is attached and nothing loads.
     */
    private var fragmentType = 0
    private var selectProvincePopup: SelectPopup? = null
    private var selectYearPopup: SelectPopup? = null
    /**
     * Both lists and both adapters are built for every instance, but only the one matching
     * fragmentType is attached to rc_rank.
     */
    private val collegeHeatList = ArrayList<CollegeHeatBean>()
    private val majorPaymentList = ArrayList<MajorPaymentBean>()
    private val collegeHeatAdapter = CollegeHeatAdapter(collegeHeatList)
    private val majorPaymentAdapter = MajorPaymentAdapter(majorPaymentList)//专业毕业薪资排行榜
    /**
     * The type is read here, before initData runs, so the branches below see it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            fragmentType = it.getInt(FRAGMENT_TYPE, 0)
        }
    }

    override fun setFragmentLayoutId(): Int {
        return R.layout.fragment_rank_list
    }


    /**
     * 懒加载初始化数据
     */
    override fun initData() {

        rc_rank.layoutManager = LinearLayoutManager(activity)
        // The empty view is set before the first request, so an empty first page shows it instead
        // of a blank list.
        when (fragmentType) {
            rank_university -> {
                ll_select.visibility = View.VISIBLE
                ll_tip.visibility = View.GONE
                rc_rank.adapter = collegeHeatAdapter
                collegeHeatAdapter.emptyView = LayoutInflater.from(activity)
                    .inflate(R.layout.empty_view, rc_rank, false)
                // First load passes true, true. Pull-to-refresh passes true, false and load-more
                // passes false, false, so only the first load sets the second flag.
                mPresenter.getCollegeHeatList(true, true)
            }

            rank_major -> {
                ll_select.visibility = View.GONE
                ll_tip.visibility = View.VISIBLE
                rc_rank.adapter = majorPaymentAdapter
                majorPaymentAdapter.emptyView = LayoutInflater.from(activity)
                    .inflate(R.layout.empty_view, rc_rank, false) //暂无数据
                mPresenter.getMajorPaymentList(true, true)
            }
        }
        // Listeners are set on both adapters whatever the type, but only the attached one ever
        // fires.
        listener()
    }


    private fun listener() {
        // Load-more asks for the next page, and setCollegeHeatList appends it to the current data.
        collegeHeatAdapter.setOnLoadMoreListener({
            mPresenter.getCollegeHeatList(false, false)
        }, rc_rank)
        collegeHeatAdapter.setOnItemClickListener { _, _, i ->
            UniversityDetailActivity.startActivity(
                activity,
                collegeHeatAdapter.data[i].college_id
            )
        }

        majorPaymentAdapter.setOnLoadMoreListener({
            mPresenter.getMajorPaymentList(false, false)
        }, rc_rank)
        majorPaymentAdapter.setOnItemClickListener { _, _, i ->
            MajorDetailActivity.startActivity(activity, majorPaymentAdapter.data[i].id)
        }

        // Besides a pull gesture, this also runs when a filter pick calls srf_rank.autoRefresh().
        srf_rank.setOnRefreshListener {
            when (fragmentType) {
                rank_university -> {
                    mPresenter.getCollegeHeatList(true, false)
                }

                rank_major -> {
                    mPresenter.getMajorPaymentList(true, false)
                }
            }
        }

        tv_heat_province.setOnClickListener {
            mPresenter.requestProvienceInfo()
        }
        tv_heat_year.setOnClickListener {
            mPresenter.getRecentYearsList()
        }
    }


    override fun showLoadingView() {
        status_view_rank.showLoading()
    }

    override fun hideLoadingView() {
        // 0: content is already shown
        if (status_view_rank.viewStatus != MultipleStatusView.STATUS_CONTENT) {
            status_view_rank.showContent()
        }
    }

    /**
     * The error page replaces the view only while content is not showing, so a failed refresh or
     * load-more keeps the list already on screen.
     */
    override fun setRequestError(code: Int, msg: String) {
        super.setRequestError(code, msg)
        if (status_view_rank.viewStatus != MultipleStatusView.STATUS_CONTENT) {
            status_view_rank.showError()
        }
    }

    override fun initPresenter(): RankListPresenter {
        return mPresenter
    }

    /**
     * Clears through adapter.data, the list backing the adapter, and then redraws.
     */
    override fun clearCollegeHeatList() {
        collegeHeatAdapter.data.clear()
        collegeHeatAdapter.notifyDataSetChanged()
    }

    override fun clearMajorPaymentList() {
        majorPaymentAdapter.data.clear()
        majorPaymentAdapter.notifyDataSetChanged()
    }


    /**
     * Pages are assumed to hold 15 items. A page of 15 calls loadMoreComplete and more can be
     * loaded, while a page of 12 (or 0) calls loadMoreEnd and load-more stops.
     */
    override fun setCollegeHeatList(heatList: List<CollegeHeatBean>) {
        collegeHeatAdapter.addData(heatList)
        // Stops any fling before the load-more state changes.
        rc_rank.stopScroll()
        if (heatList.size < 15)
            collegeHeatAdapter.loadMoreEnd()
        else
            collegeHeatAdapter.loadMoreComplete()
    }

    override fun setMajorPaymentList(majorPaymentList: List<MajorPaymentBean>) {
        majorPaymentAdapter.addData(majorPaymentList)
        rc_rank.stopScroll()
        if (majorPaymentList.size < 15)
            majorPaymentAdapter.loadMoreEnd()
        else
            majorPaymentAdapter.loadMoreComplete()
    }

    /**
     * Finishes only an active refresh, so calls after a first load or a load-more do nothing.
     */
    override fun setFinishRefresh() {
        if (srf_rank.state == RefreshState.Refreshing) {
            srf_rank.finishRefresh()
        }
    }

    override fun setCollegeHeatListFail() {
        collegeHeatAdapter.loadMoreFail()
    }

    override fun setMajorPaymentListFail() {
        majorPaymentAdapter.loadMoreFail()
    }

    /**
     * The popup is built on the first call and reused afterwards, so it keeps the province list
     * from that first call.
     */
    override fun showSelectProvincePopup(provinceList: ArrayList<DirBean>) {
        if (selectProvincePopup == null) {
            selectProvincePopup = SelectPopup(activity, provinceList).apply {
                setAlignBackground(true)
                setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
                    override fun onDismiss() {
                        tv_heat_province.setSelectState(false)
                    }
                })
                setOnItemClickListener(object : SelectPopup.IOnItemClickListener {
                    override fun onItemClick(position: Int) {
                        // After a pick, the popup closes and marks the row, and the presenter
                        // stores the position. autoRefresh then reruns the refresh listener, which
                        // reloads page one with the new filter.
                        selectProvincePopup!!.dismiss()
                        selectProvincePopup!!.setPopupSelectPosition(position)
                        mPresenter.setCollegeHeatProvince(position)
                        srf_rank.autoRefresh()
                    }
                })
            }
        }

        // A second tap while the popup is open does not show it again. The dismiss listener resets
        // the tab's selected state.
        if (!selectProvincePopup!!.isShowing) {
            selectProvincePopup!!.showPopupWindow(view_select)
            tv_heat_province.setSelectState(true)
        }
    }

    override fun setSelectProvinceText(provinceText: String) {
        tv_heat_province.setCenterTextString(provinceText)
    }

    override fun setSelectYearText(yearText: String) {
        tv_heat_year.setCenterTextString(yearText)
    }

    /**
     * Works like the province popup, but the pick goes to setCollegeHeatYear. The year list from
     * the first call is the one that is kept.
     */
    override fun showSelectYearPopup(yearList: ArrayList<DirBean>) {
        if (selectYearPopup == null) {
            selectYearPopup = SelectPopup(activity, yearList).apply {
                setAlignBackground(true)
                setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
                    override fun onDismiss() {
                        tv_heat_year.setSelectState(false)
                    }
                })
                setOnItemClickListener(object : SelectPopup.IOnItemClickListener {
                    override fun onItemClick(position: Int) {
                        selectYearPopup!!.dismiss()
                        selectYearPopup!!.setPopupSelectPosition(position)
                        mPresenter.setCollegeHeatYear(position)
                        srf_rank.autoRefresh()
                    }
                })
            }
        }

        if (!selectYearPopup!!.isShowing) {
            selectYearPopup!!.showPopupWindow(view_select)
            tv_heat_year.setSelectState(true)
        }
    }


    companion object {
        private const val FRAGMENT_TYPE = "FRAGMENT_TYPE"

        /**
         * Values stored under FRAGMENT_TYPE; any other value leaves the fragment empty.
         */
        const val rank_university = 1
        const val rank_major = 2


        /**
         * Use this to create the fragment, since onCreate reads the type only from these
         * arguments.
         */
        @JvmStatic
        fun newInstance(fragmentType: Int) =
            RankListFragment().apply {
                arguments = Bundle().apply {
                    putInt(
                        FRAGMENT_TYPE,
                        fragmentType
                    )
                }
            }
    }
}
