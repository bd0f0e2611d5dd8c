/*
 * Lets the user match colleges against an exam score or a rank, picking a region and a category
 * first. The activity passes each click to SmartSelectCollegePresenter. The presenter answers
 * through the view callbacks: list dialogs, failure toasts, ad data, and finally the parameters
 * for CollegeMatchActivity. matchType tracks which input tab is active. The two dialogs are cached
 * in fields, and picking a region discards the cached category dialog. A category can be picked
 * only after a region, and matching requires a region, a value and a category.
 */
package com.rallavik.app.main.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.flyco.tablayout.listener.OnTabSelectListener
import com.rallavik.app.common.base.BaseMvpActivity
import com.rallavik.app.common.dialogs.CommonListDialog
import com.rallavik.app.common.utils.CommonUtils
import com.rallavik.app.common.utils.GlideUtil
import com.rallavik.app.main.R
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.entity.DirBean
import com.rallavik.app.main.entity.v2.AdBean
import com.rallavik.app.main.entity.v2.MatchCollegeIntentParams
import com.rallavik.app.main.presenter.SmartSelectCollegePresenter
import kotlinx.android.synthetic.main.activity_smart_select_college.*

// 智能选大学
class SmartSelectCollegeActivity : BaseMvpActivity<SmartSelectCollegePresenter>(), GaoKaoContract.ISmartSelectCollegeView {

    // These values are stored in matchType and passed to the presenter to say whether matchValue
    // is a score or a rank.
    companion object {
        const val MATCH_SCORE = "score" // 具体分数
        const val MATCH_RANK = "rank" // 具体位次
        fun start(context: Context) {
            context.startActivity(Intent(context, SmartSelectCollegeActivity::class.java))
        }
    }

    // createPresenter returns this same lazy instance, so the base class and this activity's
    // direct calls work with one presenter.
    private val mPresenter: SmartSelectCollegePresenter by lazy { SmartSelectCollegePresenter() }
    override fun createPresenter(): SmartSelectCollegePresenter = mPresenter

    // Both loading callbacks do nothing, so no progress indicator appears while the presenter
    // loads data.
    override fun showLoadingView() {

    }

    override fun hideLoadingView() {

    }

    override fun setLayoutId(): Int {
        return R.layout.activity_smart_select_college
    }

    // The dialog is built from the list only on the first call while provinceDialog is null. Later
    // calls show the cached dialog and do not read the new list.
    override fun showSelectProvinceDialog(provinceList: List<DirBean>) {
        if (provinceList.isEmpty()) {
            CommonUtils.toast(this, "暂无数据")
            return
        }
        if (provinceDialog == null) {
            provinceDialog = CommonListDialog(this)
            provinceDialog?.let { dialog ->
                dialog.setSelectPosition(-1)
                // Labels are added in list order, so the clicked index `it` is also the index of
                // the matching DirBean in provinceList, and that index is what the presenter
                // receives.
                var provinceList1 = arrayListOf<String>()
                var iterator = provinceList.iterator()
                while (iterator.hasNext()) {
                    val bean = iterator.next()
                    provinceList1.add(bean.text)
                }
                dialog.setData(provinceList1)
                dialog.setOnItemClickListener {
                    tvSelectArea.text = provinceList1[it]
                    // Dropping the cached category dialog makes the next category tap rebuild it
                    // for the new region. Clearing the text makes the match button ask for a
                    // category again.
                    subjectDialog = null
                    tvSelectSubject.text = ""
                    mPresenter.setSelectProvincePosition(it)
                }
            }
        }
        // The isShowing check keeps repeated taps from calling show on a dialog that is already
        // open.
        provinceDialog?.let { dialog ->
            if (!dialog.isShowing) {
                dialog.show()
            }
        }
    }

    // This mirrors the region dialog but labels come from bean.name. The cache is cleared only
    // when a region is picked.
    override fun showSelectSubjectDialog(subjectList: List<DirBean>) {
        if (subjectList.isEmpty()) {
            CommonUtils.toast(this, "暂无数据")
            return
        }
        if (subjectDialog == null) {
            subjectDialog = CommonListDialog(this)
            subjectDialog?.let { dialog ->
                dialog.setSelectPosition(-1)
                var subjectList1 = arrayListOf<String>()
                var iterator = subjectList.iterator()
                while (iterator.hasNext()) {
                    val bean = iterator.next()
                    subjectList1.add(bean.name)
                }
                dialog.setData(subjectList1)
                dialog.setOnItemClickListener {
                    tvSelectSubject.text = subjectList1[it]
                    mPresenter.setSelelctSubjectPosition(it)
                }
            }
        }
        subjectDialog?.let { dialog ->
            if (!dialog.isShowing) {
                dialog.show()
            }
        }
    }

    override fun getProvinceDataFail() {
        CommonUtils.toast(this, "地区信息获取失败")
    }

    override fun getSubjectDataFail() {
        CommonUtils.toast(this, "类别信息获取失败")
    }

    // Tapping the ad image opens adData.url through CommonUtils.intentBrowser.
    override fun setAdData(adData: AdBean) {
        cardAd.visibility = View.VISIBLE
        GlideUtil.loadImageCenterCrop(this@SmartSelectCollegeActivity, adData.img, ivAd)
        ivAd.setOnClickListener {
            CommonUtils.intentBrowser(this@SmartSelectCollegeActivity, adData.url)
        }
    }

    override fun intentMatchCollegePage(params: MatchCollegeIntentParams) {
        CollegeMatchActivity.start(this@SmartSelectCollegeActivity, params)
    }

    // The value is empty until initTabView sets it to MATCH_SCORE, which matches the default first
    // tab.
    private var matchType: String = "" // 匹配类型，分数/位次
    private var provinceDialog: CommonListDialog? = null // 地区选择框
    private var subjectDialog: CommonListDialog? = null // 类别选择框

    // initTabView runs before the listeners, so matchType is already set when the match button can
    // be tapped. Ad data is requested once for each creation of the activity.
    override fun initView(savedInstanceState: Bundle?) {
        toolbarSmartSelectCollege.ivBack.setOnClickListener {
            finish()
        }
        initTabView()
        initListener()
        mPresenter.requestAdData()
    }

    // Tab 0 selects score matching and any other position selects rank. For example, position 1
    // shows llGaokaoRank, hides llGaokaoScore and sets matchType to "rank".
    private fun initTabView() {
        val selectTab = arrayOf("分数匹配", "位次匹配")
        tabSmartSelectCollege.setTabData(selectTab)
        tabSmartSelectCollege.currentTab = 0
        llGaokaoScore.visibility = View.VISIBLE
        llGaokaoRank.visibility = View.GONE
        matchType = MATCH_SCORE
        tabSmartSelectCollege.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                if (position == 0) {
                    llGaokaoScore.visibility = View.VISIBLE
                    llGaokaoRank.visibility = View.GONE
                    matchType = MATCH_SCORE
                } else {
                    llGaokaoScore.visibility = View.GONE
                    llGaokaoRank.visibility = View.VISIBLE
                    matchType = MATCH_RANK
                }
            }

            override fun onTabReselect(position: Int) {
            }
        })
    }

    private fun initListener() {
        // 选择地区
        tvSelectArea.setOnClickListener {
            mPresenter.getProvinceInfo()
        }
        // 选择类别
        tvSelectSubject.setOnClickListener {
            // The area label's text stands for whether a region was picked. It is empty until a
            // dialog item sets it.
            if (tvSelectArea.text.isEmpty()) {
                CommonUtils.toast(this@SmartSelectCollegeActivity, "请先选择地区！")
                return@setOnClickListener
            }
            mPresenter.getSubjectInfo()
        }
        // 开始匹配
        btnMatching.setOnClickListener {
            // The value is read only from the input of the active tab. Trimming makes
            // whitespace-only input count as empty: "  " becomes "" and triggers the toast below.
            val matchValue = if (matchType == MATCH_SCORE) {
                etInputGaokaoScore.text.trim().toString()
            } else {
                etInputGaokaoRank.text.trim().toString()
            }
            // The checks run in the order region, value, category. Only the first one that fails
            // shows a toast, and the presenter is called only when all three pass.
            if (tvSelectArea.text.isEmpty()) {
                CommonUtils.toast(this@SmartSelectCollegeActivity, "请选择地区！")
                return@setOnClickListener
            }
            if (matchValue.isEmpty()) {
                CommonUtils.toast(this@SmartSelectCollegeActivity, "请输入分数/位次！")
                return@setOnClickListener
            }
            if (tvSelectSubject.text.isEmpty()) {
                CommonUtils.toast(this@SmartSelectCollegeActivity, "请选择类别！")
                return@setOnClickListener
            }
            // 参数，匹配类型/匹配具体值
            mPresenter.getIntentMatchCollegeParams(matchType, matchValue)
        }

    }
}
