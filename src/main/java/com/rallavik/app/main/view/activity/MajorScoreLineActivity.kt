/*
 * Lists a college's per-major admission score lines page by page and opens a major's detail page
 * when a row is tapped. The college id arrives as the college_id extra and goes into every
 * presenter request. The first load and the retry button pass the arguments (false, true), while
 * load-more relies on the defaults. The presenter fills the list through the callbacks below, and
 * those callbacks also decide when paging ends. Tapping tvMajor asks the presenter for a major
 * filter list, which is shown in a dialog; the chosen index is handed back to the presenter
 * together with the college id.
 */
package com.rallavik.app.main.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.rallavik.app.common.base.BaseMvpActivity
import com.rallavik.app.common.dialogs.CommonListDialog
import com.rallavik.app.main.R
import com.rallavik.app.main.adapter.MajorScoreLineAdapter
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.entity.DirBean
import com.rallavik.app.main.entity.v2.EnrollmentBean
import com.rallavik.app.main.presenter.MajorScoreLinePresenter
import kotlinx.android.synthetic.main.activity_major_score_line.*

/*
 * 专业的分数线
 * */
class MajorScoreLineActivity : BaseMvpActivity<MajorScoreLinePresenter>(),
    GaoKaoContract.IMajorScoreLineView {

    companion object {
        fun start(context: Context, collegeId: Int) {
            val intent = Intent(context, MajorScoreLineActivity::class.java)
            intent.putExtra("college_id", collegeId)
            context.startActivity(intent)
        }
    }

    override fun createPresenter(): MajorScoreLinePresenter {
        return mPresenter
    }

    private val mPresenter by lazy {
        MajorScoreLinePresenter()
    }

    // Defaults to 0 when the extra is missing, and that 0 is then sent with every request.
    private var collegeId = 0

    private val majorScoreLineList by lazy {
        ArrayList<EnrollmentBean>()
    }

    // Lazy over majorScoreLineList, so the list and the adapter are both created on first use in
    // initRecyclerView.
    private val majorScoreLineAdapter by lazy {
        MajorScoreLineAdapter(majorScoreLineList)
    }

    private var majorFilterDialog: CommonListDialog? = null

    override fun setLayoutId(): Int {
        return R.layout.activity_major_score_line
    }

    override fun initView(savedInstanceState: Bundle?) {

        collegeId = intent.getIntExtra("college_id", 0)

        toolbarMajorScoreLine.ivBack.setOnClickListener { finish() }

        initRecyclerView()

        initListener()

        mPresenter.requestMajorAdmissionScore(collegeId, false, true)
    }

    private fun initRecyclerView() {
        // Inflated against rcMajorScore without attaching, so it gets RecyclerView layout params.
        // The adapter shows it whenever there are no rows.
        val view = LayoutInflater.from(this).inflate(R.layout.empty_table_no_score_line, rcMajorScore, false)
        rcMajorScore.layoutManager = LinearLayoutManager(this)
        rcMajorScore.adapter = majorScoreLineAdapter
        majorScoreLineAdapter.setEmptyView(view)
    }

    private fun initListener() {
        majorScoreLineAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // Called with only the college id, so it relies on the presenter's default
                // arguments, unlike the first load and the retry.
                mPresenter.requestMajorAdmissionScore(collegeId)
            }
        }, rcMajorScore)

        majorScoreLineAdapter.setOnItemClickListener { _, _, position ->
            val data = majorScoreLineAdapter.data[position]
            MajorDetailActivity.startActivity(this, data.specialty_id)
        }

        //点击切换
        tvMajor.setOnClickListener {
            mPresenter.getMajorFilter()
        }

        statusMajorScoreLine.setOnRetryClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                mPresenter.requestMajorAdmissionScore(collegeId, false, true)
            }
        })
    }

    override fun clearMajorScoreLineData() {
        // Clears the data in place and notifies the adapter so the list redraws.
        majorScoreLineAdapter.data.clear()
        majorScoreLineAdapter.notifyDataSetChanged()
    }

    override fun setLoadMajorScoreLineFail() {
        // Marks the load-more footer as failed, so the user can ask for that page again.
        majorScoreLineAdapter.loadMoreFail()
    }

    override fun setMajorScoreLineData(data: List<EnrollmentBean>) {
        majorScoreLineAdapter.addData(data)
        // Fewer than 15 rows marks the last page. For example, 12 rows end paging, while exactly
        // 15 allow one more request, which ends paging if it returns fewer.
        if (data.size < 15) majorScoreLineAdapter.loadMoreEnd()
        else majorScoreLineAdapter.loadMoreComplete()
    }

    override fun showLoadingView() {
        statusMajorScoreLine.showLoading()
    }

    override fun hideLoadingView() {
        statusMajorScoreLine.showContent()
    }

    override fun showMajorFilterDialog(data: List<DirBean>) {
        // The dialog is built once from the first list received. Later calls reuse it and ignore
        // any new data.
        if (majorFilterDialog == null) {
            val filterList = ArrayList<String>().apply {
                for (dir in data) {
                    this.add(dir.name)
                }
            }
            majorFilterDialog = CommonListDialog(this).apply {
                setData(filterList)
                //点击的监听
                setOnItemClickListener {
                    // it is the tapped index, which is valid for both filterList and the original
                    // data because filterList was built in the same order.
                    mPresenter.setSelectMajorPosition(it, collegeId)
                    this@MajorScoreLineActivity.tvMajor.text = filterList[it]
                }
            }
        }
        // Skips show when the dialog is already visible and tvMajor is tapped again.
        if (majorFilterDialog?.isShowing == false) {
            majorFilterDialog?.show()
        }
    }
}
