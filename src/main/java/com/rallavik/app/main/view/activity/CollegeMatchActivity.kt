/*
 * Shows a list of colleges matched to the parameters passed in the launch intent, with three
 * filter tabs: region, attribute and match type. initView reads the parameters, wires the list and
 * click handlers, then asks the presenter for the matched list. Results arrive through
 * setSmartMatchCollegeListData, which refills the collegeData list that the adapter displays. Each
 * filter tap asks the presenter for options. The matching show callback builds its popup once,
 * opens it under view_select, and marks the tab selected until the popup is dismissed.
 */
package com.rallavik.app.main.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import com.rallavik.app.common.base.BaseMvpActivity
import com.rallavik.app.common.entity.CollegeBean
import com.rallavik.app.common.utils.CommonUtils
import com.rallavik.app.main.R
import com.rallavik.app.main.adapter.UniversityLibAdapter
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.entity.DirBean
import com.rallavik.app.main.entity.v2.MatchCollegeIntentParams
import com.rallavik.app.main.presenter.CollegeMatchPresenter
import com.rallavik.app.main.view.dialog.MatchCollegeFilterPopup
import kotlinx.android.synthetic.main.activity_college_match.*
import razerdp.basepopup.BasePopupWindow

class CollegeMatchActivity : BaseMvpActivity<CollegeMatchPresenter>(), GaoKaoContract.ICollegeMatchView {

    /**
     * The same lazy instance is returned by createPresenter, so the base class and this activity
     * share one presenter.
     */
    private val mPresenter by lazy { CollegeMatchPresenter() }
    /**
     * The adapter holds this same list instance, so the list is changed in place and then the
     * adapter is notified, never reassigned.
     */
    private val collegeData by lazy { arrayListOf<CollegeBean>() }
    private val collegeAdapter by lazy { UniversityLibAdapter(collegeData) }

    override fun createPresenter(): CollegeMatchPresenter = mPresenter

    override fun setLayoutId(): Int = R.layout.activity_college_match

    override fun hideLoadingView() {

    }

    override fun showLoadingView() {

    }

    private var intentParams: MatchCollegeIntentParams? = null

    override fun initView(savedInstanceState: Bundle?) {
        // Needs the extra that start puts in the intent; if it is missing, the non-null cast
        // throws.
        intentParams = intent.getSerializableExtra(MATCH_PARMAS) as MatchCollegeIntentParams
        initRecyclerView()
        initListener()
        // Requested last, after the adapter and listeners exist, so the result has a list to fill.
        mPresenter.requestSmartMatchCollegeList(intentParams!!)
    }

    private fun initRecyclerView() {
        rcMatch.run {
            layoutManager = LinearLayoutManager(this@CollegeMatchActivity)
            adapter = collegeAdapter
            // attachToRoot is false, so the RecyclerView only supplies layout params and the view
            // is not added to it here.
            collegeAdapter.emptyView =
                LayoutInflater.from(this@CollegeMatchActivity).inflate(R.layout.empty_view, this, false)
        }
    }

    private fun initListener() {
        toolbarMatchCollege.ivBack.setOnClickListener {
            finish()
        }

        // The right toolbar button closes the screen, just like back.
        toolbarMatchCollege.tvRight.setOnClickListener {
            finish()
        }

        //选择地区
        tvAreaFilter.run {
            setOnClickListener {
                mPresenter.getProvinceFilterData()
            }
        }

        //选择属性
        tvNatureFilter.run {
            setOnClickListener {
                mPresenter.getAttrFilterData()
            }
        }

        //选择智能匹配院校类型
        tvMatchTypeFilter.run {
            setOnClickListener {
                mPresenter.getMatchTypeData()
            }
        }


        // The college id is read from the adapter's current data at the tapped position.
        collegeAdapter.setOnItemClickListener { _, _, i ->
            UniversityDetailActivity.startActivity(this@CollegeMatchActivity, collegeAdapter.data[i].id)
        }
    }

    private var provinceFilterPopup: MatchCollegeFilterPopup? = null

    override fun showProvinceFilterPopup(data: List<DirBean>) {
        // The popup is built only on the first call. Later calls reuse it, so the data passed to
        // later calls is not applied.
        if (null == provinceFilterPopup) {
            provinceFilterPopup = MatchCollegeFilterPopup(this, true)
            provinceFilterPopup!!.setData(data)
            provinceFilterPopup!!.setAlignBackground(true)
            // Clears the tab highlight set when shown, however the popup is closed.
            provinceFilterPopup!!.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
                override fun onDismiss() {
                    tvAreaFilter.setSelectState(false)
                }
            })
            // Re-requests with the same intentParams object read at launch, then dismisses, which
            // fires the listener above.
            provinceFilterPopup!!.setOnCompleteClickListener {
                intentParams?.let {
                    mPresenter.requestSmartMatchCollegeList(it)
                }
                provinceFilterPopup!!.dismiss()
            }
        }
        // Stops a second tap from reshowing a popup that is already visible.
        if (!provinceFilterPopup!!.isShowing) {
            provinceFilterPopup!!.showPopupWindow(view_select)
            tvAreaFilter.setSelectState(true)
        }
    }

    private var attrFilterPopup: MatchCollegeFilterPopup? = null

    override fun showAttrFilterPopup(data: List<DirBean>) {
        if (null == attrFilterPopup) {
            attrFilterPopup = MatchCollegeFilterPopup(this)
            attrFilterPopup!!.setData(data)
            attrFilterPopup!!.setAlignBackground(true)
            attrFilterPopup!!.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
                override fun onDismiss() {
                    tvNatureFilter.setSelectState(false)
                }
            })
            attrFilterPopup!!.setOnCompleteClickListener {
                intentParams?.let {
                    mPresenter.requestSmartMatchCollegeList(it)
                }
                attrFilterPopup!!.dismiss()
            }
        }
        if (!attrFilterPopup!!.isShowing) {
            attrFilterPopup!!.showPopupWindow(view_select)
            tvNatureFilter.setSelectState(true)
        }
    }

    private var matchTypeFilterPopup: MatchCollegeFilterPopup? = null

    override fun showMatchTypeFilterPopup(data: List<DirBean>) {
        if (null == matchTypeFilterPopup) {
            matchTypeFilterPopup = MatchCollegeFilterPopup(this)
            matchTypeFilterPopup!!.setData(data)
            matchTypeFilterPopup!!.setAlignBackground(true)
            matchTypeFilterPopup!!.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
                override fun onDismiss() {
                    tvMatchTypeFilter.setSelectState(false)
                }
            })
            // Unlike the other two popups, confirming here calls setSelectMatchType instead of
            // re-requesting, and only when intentParams is not null.
            matchTypeFilterPopup!!.setOnCompleteClickListener {
                intentParams?.let {
                    mPresenter.setSelectMatchType()
                }
                matchTypeFilterPopup!!.dismiss()
            }
        }
        if (!matchTypeFilterPopup!!.isShowing) {
            matchTypeFilterPopup!!.showPopupWindow(view_select)
            tvMatchTypeFilter.setSelectState(true)
        }
    }

    /**
     * Shows a toast saying the fetch failed.
     */
    override fun getFilterDataFail() {
        CommonUtils.toast(this, "获取失败")
    }

    override fun setSmartMatchCollegeListData(data: List<CollegeBean>) {
        // The label is built from the result size, e.g. 12 colleges gives "共12所大学".
        tvCollegeNum.text = "共" + data.size + "所大学"
        // Clearing before adding replaces the old results rather than appending. An empty result
        // leaves the list empty, so the empty view shows.
        collegeData.clear()
        collegeData.addAll(data)
        collegeAdapter.notifyDataSetChanged()
    }


    companion object {
        /**
         * Key shared by start, which writes the extra, and initView, which reads it back.
         */
        const val MATCH_PARMAS = "MATCH_PARMAS"

        /**
         * Stores params as a Serializable extra, matching the getSerializableExtra read in
         * initView.
         */
        fun start(context: Context, params: MatchCollegeIntentParams) {
            val intent = Intent(context, CollegeMatchActivity::class.java).apply {
                putExtra(MATCH_PARMAS, params)
            }
            context.startActivity(intent)
        }
    }


}
