/*
 * Runs the volunteer application screen, which has two tabs: a mock application form and an
 * indexed list of real application links. The form asks for an area and a subject through
 * presenter-driven dialogs, and for a high school and a score as typed text. It also holds up to
 * nine intended-college rows. Each row opens a search screen, and the chosen college comes back as
 * a SelectCollegeEvent on the main thread. selectCollegeList and deleteViewList are kept
 * index-aligned with the child rows of ll_simulate_want_school. A commit that passes checkInput
 * goes to the presenter, and its result opens MockResultActivity.
 */
package com.rallavik.app.main.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.flyco.tablayout.listener.OnTabSelectListener
import com.rallavik.app.common.base.BaseMvpActivity
import com.rallavik.app.common.entity.CollegeBean
import com.rallavik.app.common.utils.CommonUtils
import com.rallavik.app.common.widget.MultipleStatusView
import com.rallavik.app.main.R
import com.rallavik.app.main.adapter.VolunteerEnterAdapter
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.entity.DirBean
import com.rallavik.app.main.entity.VolunteerPathBean
import com.rallavik.app.main.entity.VolunteerResultBean
import com.rallavik.app.main.entity.event.SelectCollegeEvent
import com.rallavik.app.main.presenter.WriteVolunteerPresenter

import kotlinx.android.synthetic.main.activity_write_volunteer.*

import me.yokeyword.indexablerv.IndexableAdapter

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 填报志愿页面
 */
class WriteVolunteerActivity : BaseMvpActivity<WriteVolunteerPresenter>(), GaoKaoContract.IWriteVolunteerView {

    private val TAG = "WriteVolunteerActivity"
    /**
     * Compared against the tab position: tab 0 is the mock form and every other tab is the real
     * list.
     */
    private var SELECT_SIMULATE = 0
    private val SELECT_REAL = 1
    private var totalSelectCollegeViewNum: Int = 0

    /**
     * Created lazily, and createPresenter hands back this same instance, so the base class and
     * this activity drive one presenter.
     */
    private val mPresenter: WriteVolunteerPresenter by lazy {
        WriteVolunteerPresenter()
    }

    override fun createPresenter(): WriteVolunteerPresenter {
        return mPresenter
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_write_volunteer
    }

    /**
     * 记录当前选中的第几个高校
     */
    private var currentCollegePosition: Int = 0

    override fun initView(savedInstanceState: Bundle?) {
        immersionBar.statusBarColor(R.color.white).statusBarDarkFont(true).fitsSystemWindows(true).keyboardEnable(true)
            .init()
        toolbar_write_volunteer.ivBack.setOnClickListener { finish() }
        initTab()
        rc_index.setLayoutManager(LinearLayoutManager(this))
        rc_index.setOverlayStyle_Center()
        listener()
        // The presenter answers through setVolunteerEnterList, which fills the real-application
        // list.
        mPresenter.getVolunteerEnterList()
    }

    private fun initTab() {
        val tabData = arrayOf("模拟填报", "真实填报")
        tab_write_volunteer.setTabData(tabData)
        tab_write_volunteer.setCurrentTab(0)
        // The form starts with one intended-college row, so selectCollegeList starts with one
        // empty placeholder bean.
        ll_simulate_want_school.addView(createInputWantSchoolView())
        tab_write_volunteer.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                if (position == SELECT_SIMULATE) {
                    layout_simulate_write.visibility = View.VISIBLE
                    rc_index.visibility = View.GONE
                } else {
                    layout_simulate_write.visibility = View.GONE
                    rc_index.visibility = View.VISIBLE
                }
            }

            override fun onTabReselect(position: Int) {

            }
        })
    }

    private fun listener() {
        ll_simulate_area.setOnClickListener {
            mPresenter.getProvinceList()
        }
        ll_simulate_subject.setOnClickListener {
            // A subject can only be requested after an area has been picked; whitespace-only area
            // text counts as empty.
            if (tv_simulate_area.text.trim().isEmpty()) {
                CommonUtils.toast(this,"请选择地区！")
            } else {
                mPresenter.getSubjectList()
            }
        }
        tv_add_want_school.setOnClickListener {
            // The row is appended first, then the add button's visibility is rechecked against the
            // new row count.
            ll_simulate_want_school.addView(createInputWantSchoolView())
            checkAddInputWantSchoolView()
        }
        //提交
        btn_apply_commit.setOnClickListener {
            if (checkInput()) {
                Log.e(TAG, "可以提交")
                // The whole selectCollegeList is sent, so rows left blank still appear as empty
                // CollegeBean placeholders; checkInput only guarantees that at least one row has a
                // name.
                mPresenter.commitMockVolunteer(
                    et_simulate_high_school.text.trim().toString(),
                    et_simulate_score.text.trim().toString(),
                    selectCollegeList
                )
            }
        }
    }

    override fun showLoadingView() {
        status_view_write_volunteer.showLoading()
    }

    override fun hideLoadingView() {
        // showContent is called only when the view is not already showing content.
        if (status_view_write_volunteer.viewStatus != MultipleStatusView.STATUS_CONTENT) {
            status_view_write_volunteer.showContent()
        }
    }

    override fun setRequestError(code: Int, msg: String) {
        super.setRequestError(code, msg)
    }

    /**
     * Each call builds a fresh adapter, and tapping an item opens that entry's url.
     */
    override fun setVolunteerEnterList(data: List<VolunteerPathBean>) {
        val adapter = VolunteerEnterAdapter(this)
        rc_index.setAdapter(adapter)
        adapter.setDatas(data)
        adapter.setOnItemContentClickListener(object : IndexableAdapter.OnItemContentClickListener<VolunteerPathBean> {
            override fun onItemClick(v: View?, originalPosition: Int, currentPosition: Int, entity: VolunteerPathBean) {
                intentBrowser(entity.url)
            }
        })
    }

    companion object {
        fun startActivity(context: Context) {
            val intent = Intent(context, WriteVolunteerActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * index is the child count before this view is appended by the caller, so it becomes the row's
     * position. For example, with two rows the bean and the delete icon go in at index 2 and the
     * view becomes child 2. This keeps both lists aligned with the rows.
     */
    private fun createInputWantSchoolView(): View {
        val index = ll_simulate_want_school.childCount
        //此处向集合中放入一个空的对象
        val bean = CollegeBean()
        selectCollegeList.add(index, bean)
        val inputView: View =
            LayoutInflater.from(this).inflate(R.layout.layout_add_input, ll_simulate_want_school, false)
        val selectCollege = inputView.findViewById<TextView>(R.id.tv_select_college)
        val delete = inputView.findViewById<ImageView>(R.id.iv_delete)
        // The delete icon stays hidden until a college is chosen for this row in getSelectCollege.
        delete.visibility = View.GONE
        deleteViewList.add(index, delete)
        selectCollege.hint = "请输入您的意向高校"
        selectCollege.setOnClickListener {
            // The position is looked up at click time rather than taken from index, because
            // deleting an earlier row shifts this one down.
            val position: Int = ll_simulate_want_school.indexOfChild(inputView)
            Log.e(TAG, "index:$position")
            currentCollegePosition = position
            currentSelectCollegeTextView = selectCollege
            //点击后跳转到搜索页面进行搜索
            SearchActivity.startActivity(this, "SEARCH_INTENTION_COLLEGE")
        }
        delete.setOnClickListener {
            // The same index is removed from the bean list, the icon list and the layout, so they
            // stay aligned. For example, deleting row 1 of rows 0–2 makes the old row 2 become row
            // 1 everywhere.
            val currentPosition: Int = ll_simulate_want_school.indexOfChild(inputView)
            selectCollegeList.removeAt(currentPosition)
            deleteViewList.removeAt(currentPosition)
            ll_simulate_want_school.removeViewAt(currentPosition)
            checkAddInputWantSchoolView()
        }
        return inputView
    }

    private fun checkAddInputWantSchoolView() {
        // Nine rows hide the add button; deleting any row brings it back.
        if (ll_simulate_want_school.childCount >= 9) {
            tv_add_want_school.visibility = View.GONE
        } else {
            tv_add_want_school.visibility = View.VISIBLE
        }
    }

    /**
     * Lists the provinces by their text field. Picking one clears the subject, since that subject
     * was chosen for the previous area, and passes the index to the presenter.
     */
    override fun shouSelectProvinceDialog(provinceList: ArrayList<DirBean>) {
        if (provinceList.isEmpty()) {
            CommonUtils.toast(this, "暂无数据")
            return
        }
        val names = ArrayList<String>()
        for (dirBean in provinceList) {
            names.add(dirBean.text)
        }
        MaterialDialog.Builder(this)
            .items(names)
            .negativeText("取消")
            .negativeColor(ContextCompat.getColor(this, R.color.color_FF6A53))
            .itemsColor(ContextCompat.getColor(this, R.color.color_333333))
            .itemsCallback(object : MaterialDialog.ListCallback {
                override fun onSelection(dialog: MaterialDialog, itemView: View?, position: Int, text: CharSequence?) {
                    tv_simulate_area.text = text
                    tv_simulate_subject.text = ""
                    mPresenter.setSelectProvince(position)
                }
            })
            .show()
    }

    /**
     * Subjects are listed by their name field, and the chosen index is passed to the presenter.
     */
    override fun showSelectSubjectDialog(subjectList: ArrayList<DirBean>) {
        if (subjectList.isEmpty()) {
            CommonUtils.toast(this, "暂无数据")
            return
        }
        val names = ArrayList<String>()
        for (dirBean in subjectList) {
            names.add(dirBean.name)
        }
        MaterialDialog.Builder(this)
            .items(names)
            .negativeText("取消")
            .negativeColor(ContextCompat.getColor(this, R.color.color_FF6A53))
            .itemsColor(ContextCompat.getColor(this, R.color.color_333333))
            .itemsCallback(object : MaterialDialog.ListCallback {
                override fun onSelection(dialog: MaterialDialog, itemView: View?, position: Int, text: CharSequence?) {
                    tv_simulate_subject.text = text
                    mPresenter.setSelectSubject(position)
                }
            })
            .show()
    }

    /**
     * Fields are checked in screen order; the first failure shows its toast and stops. Only the
     * two typed fields are trimmed before the check.
     */
    override fun checkInput(): Boolean {
        if (tv_simulate_area.text.isEmpty()) {
            CommonUtils.toast(this, "请选择地区")
            return false
        }
        if (et_simulate_high_school.text.trim().isEmpty()) {
            CommonUtils.toast(this, "请输入您的毕业高中")
            return false
        }
        if (tv_simulate_subject.text.isEmpty()) {
            CommonUtils.toast(this, "请选择学科类别")
            return false
        }
        if (et_simulate_score.text.trim().isEmpty()) {
            CommonUtils.toast(this, "请输入您的高考分数")
            return false
        }
        if (!checkSelectCollegeList()) {
            CommonUtils.toast(this, "请输入您的意向高校")
            return false
        }
        return true
    }

    /**
     * Returns true as soon as any row has a non-empty name; a list of only placeholders fails.
     */
    private fun checkSelectCollegeList(): Boolean {
        for (collegeBean in selectCollegeList) {
            if (collegeBean.name != null && collegeBean.name.isNotEmpty()) {
                return true
            }
        }
        return false
    }

    private var selectCollegeList = ArrayList<CollegeBean>()

    /**
     * Set when a row is tapped, so the event handler knows which row's text to fill.
     */
    private lateinit var currentSelectCollegeTextView: TextView

    private val deleteViewList = ArrayList<ImageView>()

    /**
     * Copies the results into an ArrayList for MockResultActivity, then finishes so Back does not
     * return to the submitted form.
     */
    override fun setMockVolunteerResult(result: List<VolunteerResultBean>) {
        val resultList = ArrayList<VolunteerResultBean>()
        resultList.addAll(result)
        MockResultActivity.startActivity(this, resultList)
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getSelectCollege(event: SelectCollegeEvent) {
        // Normally replaces the placeholder at the tapped row's index; the add branch covers a
        // list shorter than that index. Either way, that row's delete icon is then shown.
        if (selectCollegeList.size <= currentCollegePosition) {
            selectCollegeList.add(currentCollegePosition, event.college)
        } else {
            selectCollegeList[currentCollegePosition] = event.college
        }
        currentSelectCollegeTextView.text = event.college.name
        deleteViewList[currentCollegePosition].visibility = View.VISIBLE
    }

}
