/*
 * Shows a college's historical score lines and a per-major score list, filtered by province, year,
 * batch and major. initData reads the college id, sets up the list and click listeners, then asks
 * the presenter for province info and major filters. The view-interface overrides switch the
 * status view, fill the score chart and list, and set the filter labels. Each filter label asks
 * the presenter for its options, which arrive through the matching show...FilterDialog method. The
 * dialog is built on first use and reused afterwards; the chosen label text and position go back
 * to the presenter with the college id.
 */
package com.rallavik.app.main.view.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import com.rallavik.app.common.base.BaseLazyLoadFragment
import com.rallavik.app.common.dialogs.CommonListDialog
import com.rallavik.app.common.utils.CommonUtils
import com.rallavik.app.common.widget.MultipleStatusView
import com.rallavik.app.main.R
import com.rallavik.app.main.adapter.MajorScoreLineAdapter
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.entity.DirBean
import com.rallavik.app.main.entity.v2.CollegeScoreLine
import com.rallavik.app.main.entity.v2.EnrollmentBean
import com.rallavik.app.main.presenter.DetailScoreLinePresenter
import com.rallavik.app.main.view.activity.MainActivity
import com.rallavik.app.main.view.activity.MajorDetailActivity
import com.rallavik.app.main.view.activity.MajorScoreLineActivity
import kotlinx.android.synthetic.main.fragment_university_detail_history_score_v2.*

class UniversityDetailHistoryScoreFragment: BaseLazyLoadFragment<DetailScoreLinePresenter>(), GaoKaoContract.IDetailScoreLineView {
    // Stays 0 until initData reads the arguments, and also stays 0 if the key is missing.
    private var collegeId: Int = 0
    // One instance serves both initPresenter and the fragment's own calls, so both work on the
    // same presenter.
    private val mPresenter: DetailScoreLinePresenter by lazy {
        DetailScoreLinePresenter()
    }
    // The adapter wraps this list, so setSubjectAdmissionScoreData changes rows by changing the
    // list and then notifying the adapter.
    private val majorScoreLineList: ArrayList<EnrollmentBean> by lazy {
        ArrayList<EnrollmentBean>()
    }
    private val majorScoreLineAdapter: MajorScoreLineAdapter by lazy {
        MajorScoreLineAdapter(majorScoreLineList)
    }
    // Inflated with rcMajorScore as parent but not attached, so it gets list layout params while
    // the adapter adds it. Because it is lazy, it is first built in initRecyclerView, after the
    // views exist.
    private val footerView: View by lazy {
        return@lazy LayoutInflater.from(activity).inflate(R.layout.footer_score_line_info, rcMajorScore, false)
    }

    companion object {
        const val COLLEGE_ID = "college_id"
        /**
         * The id is kept in the arguments bundle so it is still there when the fragment is
         * recreated.
         */
        fun newInstance(collegeId: Int): UniversityDetailHistoryScoreFragment {
            val fragment = UniversityDetailHistoryScoreFragment()
            val bundle = Bundle()
            bundle.putInt(COLLEGE_ID, collegeId)
            fragment.arguments = bundle
            return fragment
        }
    }


    override fun setFragmentLayoutId(): Int {
        return R.layout.fragment_university_detail_history_score_v2
    }

    override fun initPresenter(): DetailScoreLinePresenter {
        return mPresenter
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    // Views and listeners are set up before the requests start, so results from the presenter find
    // the list and labels ready.
    override fun initData() {
        arguments?.let {
            collegeId = it.getInt(COLLEGE_ID, 0)
        }

        // This starting text is what showProvinceFilterDialog later compares against to preselect
        // a row.
        tvProvince.text = MainActivity.selectProvince
        initRecyclerView()
        initListener()

        mPresenter.requestProvincesInfoV2(collegeId)
        mPresenter.requestMajorFilterV2(collegeId)
    }

    private fun initListener() {
        tvProvince.setOnClickListener { mPresenter.getProviceFilterData(collegeId) }
        tvYear.setOnClickListener{ mPresenter.getYearFilterData() }
        tvBatch.setOnClickListener { mPresenter.getBatchFilterData(collegeId) }
        tvMajor.setOnClickListener { mPresenter.getMajorFilterData(collegeId) }

        // Retry only repeats the province-info request, not the major-filter request.
        status_view_score.setOnRetryClickListener {
            mPresenter.requestProvincesInfoV2(collegeId)
        }

        footerView.setOnClickListener {
            MajorScoreLineActivity.start(activity, collegeId)
        }

        majorScoreLineAdapter.setOnItemClickListener { adapter, view, position ->
            MajorDetailActivity.startActivity(activity, majorScoreLineAdapter.data[position].specialty_id)
        }

    }

    private fun initRecyclerView() {
        rcMajorScore.let {
            it.layoutManager = LinearLayoutManager(activity)
            it.adapter = majorScoreLineAdapter
            majorScoreLineAdapter.setFooterView(footerView)
            majorScoreLineAdapter.emptyView = LayoutInflater.from(activity)
                    .inflate(R.layout.empty_table_no_score_line, it, false)
            // Keeps the header and footer visible next to the empty view, so the footer link to
            // the full score list still works when there are no rows.
            majorScoreLineAdapter.setHeaderFooterEmpty(true, true)

        }
    }

    override fun showNoLocationInfoTip() {
        CommonUtils.toast(activity, "当前定位省份信息获取失败")
    }

    override fun showLoadingView() {
        status_view_score.showLoading()
    }

    override fun hideLoadingView() {
        // Returns early when content is already shown, so showContent is not called again.
        if (status_view_score.viewStatus == MultipleStatusView.STATUS_CONTENT) {
            return
        }
        status_view_score.showContent()
    }

    override fun setRequestError(code: Int, msg: String) {
        // The error page replaces the screen only before content has been shown. Once content is
        // up, a failure only shows a toast and the existing data stays visible.
        if (status_view_score.viewStatus != MultipleStatusView.STATUS_CONTENT) {
            status_view_score.showError()
        }
        CommonUtils.toast(activity, msg)
    }



    override fun setScoreLineData(scoreData: List<CollegeScoreLine>) {
        collegeScoreView.setCollegeHistoryScoreLineData(scoreData)
    }

    override fun setBatchText(batch: String) {
        tvBatch.text = batch
    }

    override fun clearCurrentBatchData() {
        // Dropping the dialog makes the next showBatchFilterDialog call build a new one from the
        // new batch list.
        batchDialog = null
    }

    override fun setEmptyBatchText() {
        tvBatch.text = "暂无"
    }

    override fun setFilterProvinceText(provinceName: String) {
        tvProvince.text = provinceName
    }

    override fun setYearFilterText(year: String) {
        tvYear.text = year
    }

    override fun setMajorFilterText(major: String) {
        tvMajor.text = major
    }

    override fun setSubjectAdmissionScoreData(data: List<EnrollmentBean>) {
        // Old rows are cleared and the adapter notified before addData appends, so rows from two
        // responses never mix.
        if (majorScoreLineList.isNotEmpty()) {
            majorScoreLineList.clear()
            majorScoreLineAdapter.notifyDataSetChanged()
        }
        majorScoreLineAdapter.addData(data)
    }

    private var provinceDialog: CommonListDialog? = null
    private var yearDialog: CommonListDialog? = null
    private var batchDialog: CommonListDialog? = null
    private var majorDialog: CommonListDialog? = null

    override fun showProvinceFilterDialog(data: List<DirBean>) {
        if (provinceDialog == null) {
            provinceDialog = CommonListDialog(activity)
            val provinceList = ArrayList<String>()
            // Stays -1 if no entry matches the label. For example, if the label equals the text of
            // the third entry, index 2 is preselected.
            var selectPosition = -1
            for ((index,province) in data.withIndex()) {
                provinceList.add(province.text)
                if (tvProvince.text == province.text) {
                    selectPosition = index
                }
            }
            provinceDialog?.let {
                it.setData(provinceList)
                it.setSelectPosition(selectPosition)
                // The click uses the provinceList captured when the dialog was built, because
                // later data is ignored while the dialog is reused.
                it.setOnItemClickListener {position ->
                    tvProvince.text = provinceList[position]
                    mPresenter.setProviceFilterPosition(position, collegeId)
                }
            }
        }
        provinceDialog?.let {
            if (!it.isShowing) {
                it.show()
            }
        }

    }

    override fun showYearFilterDialog(data: List<String>) {
        if (yearDialog == null) {
            yearDialog = CommonListDialog(activity)
            yearDialog?.let {
                it.setData(data)
                // Position 1 is preselected whatever the current year label says.
                it.setSelectPosition(1)
                it.setOnItemClickListener {position ->
                    tvYear.text = data[position]
                    mPresenter.setYearFilterPosition(position, collegeId)
                }
            }
        }
        yearDialog?.let {
            if (!it.isShowing) {
                it.show()
            }
        }
    }

    override fun showBatchFilterDialog(data: List<DirBean>) {
        if (batchDialog == null) {
            val batchList = ArrayList<String>()
            data.forEach {
                // Null names become empty strings rather than being skipped, so each dialog
                // position still matches its index in data when it is passed to the presenter.
                batchList.add(it.name ?: "")
            }
            batchDialog = CommonListDialog(activity)
            batchDialog?.let {
                it.setData(batchList)
                it.setOnItemClickListener {position ->
                    tvBatch.text = batchList[position]
                    mPresenter.setBatchFilterPosition(position, collegeId)
                }
            }
        }
        batchDialog?.let {
            if (!it.isShowing) {
                it.show()
            }
        }
    }

    // Unlike the batch dialog, this one is never reset, so it keeps the options from its first
    // call.
    override fun showMajorFilterDialog(data: List<DirBean>) {
        if (majorDialog == null) {
            val majorList = ArrayList<String>()
            data.forEach {
                majorList.add(it.name ?: "")
            }
            majorDialog = CommonListDialog(activity)
            majorDialog?.let {
                it.setData(majorList)
                it.setOnItemClickListener {position ->
                    tvMajor.text = majorList[position]
                    mPresenter.setMajorFilterPosition(position, collegeId)
                }
            }
        }
        // show is called only when the dialog is not already open.
        majorDialog?.let {
            if (!it.isShowing) {
                it.show()
            }
        }

    }
}
