/*
 * Drives the college-entrance home screen: it shows a loading status, then receives banner,
 * notice, icon, admission-score and college-list data from the presenter through the GaoKaoView
 * callbacks and fills the widgets. User actions flow the other way: pull-to-refresh, load-more,
 * the province and subject pickers and icon taps either call into mPresenter or start other
 * activities. The score table, its loading overlay and the subject label live in a header view
 * inflated in initRecyclerView, so those fields can only be used after initView has run. The
 * subject dialog is cached between requests and reset to null on refresh or province change so
 * that it is rebuilt. A LocationEvent makes the presenter request province info again.
 */
package com.rallavik.app.main.view.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.rallavik.app.common.adapter.holder.CustomBannerViewHolder
import com.rallavik.app.common.base.BaseMvpFragment
import com.rallavik.app.common.dialogs.CommonListDialog
import com.rallavik.app.common.entity.BannerBean
import com.rallavik.app.common.entity.CollegeBean
import com.rallavik.app.common.entity.IconEntity
import com.rallavik.app.common.network.ErrorStatus
import com.rallavik.app.common.router.RouterService
import com.rallavik.app.common.utils.CommonUtils
import com.rallavik.app.common.utils.PackageUtil
import com.rallavik.app.common.widget.MultipleStatusView
import com.rallavik.app.common.widget.viewflipper.RollingTextAdapter
import com.rallavik.app.main.R
import com.rallavik.app.main.adapter.CollegeGridAdapter
import com.rallavik.app.main.adapter.GaoKaoGridAdapter
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.entity.DirBean
import com.rallavik.app.main.entity.GaoKaoBean
import com.rallavik.app.main.entity.event.LocationEvent
import com.rallavik.app.main.entity.v2.BatchBean
import com.rallavik.app.main.entity.v2.SubjectTypeBean
import com.rallavik.app.main.presenter.GaoKaoPresenter
import com.rallavik.app.main.view.activity.MajorDetailActivity
import com.rallavik.app.main.view.activity.MajorLibActivity
import com.rallavik.app.main.view.activity.NatureTestSelectActivity
import com.rallavik.app.main.view.activity.NoticeListActivity
import com.rallavik.app.main.view.activity.RankListActivity
import com.rallavik.app.main.view.activity.SearchUniversityActivity
import com.rallavik.app.main.view.activity.SmartSelectCollegeActivity
import com.rallavik.app.main.view.activity.SpecialistConsultActivity
import com.rallavik.app.main.view.activity.SpecialistDetailActivity
import com.rallavik.app.main.view.activity.UniversityDetailActivity
import com.rallavik.app.main.view.activity.UniversityLibraryActivity
import com.rallavik.app.main.view.activity.WriteVolunteerActivity
import com.rallavik.app.main.widget.MyGridSpacingItemDecoration
import com.rallavik.app.main.widget.ScoreTableView
import com.scwang.smartrefresh.layout.constant.RefreshState

import kotlinx.android.synthetic.main.empty_custom_view.view.*
import kotlinx.android.synthetic.main.fragment_gao_kao.*
import kotlinx.android.synthetic.main.header_gaokao_score.view.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements GaoKaoView so the presenter can push results back into the fragment; the base class
 * receives that same presenter from initPresenter.
 */
class GaoKaoMvpFragment : BaseMvpFragment<GaoKaoPresenter>(), GaoKaoContract.GaoKaoView {
    private val TAG = "GaoKaoMvpFragment"
    /**
     * Set true when a pull-to-refresh starts and back to false in hideLoadingView once that
     * refresh is finished.
     */
    private var isRefresh = false
    /**
     * Bound in findViewForHeader; reading it before initRecyclerView has run throws
     * UninitializedPropertyAccessException, as with the other two header fields.
     */
    private lateinit var scoreView : ScoreTableView
    private lateinit var scoreLoadingView : RelativeLayout
    /**
     * Null means the next showSelectSubjectDialog call builds a new dialog and attaches a fresh
     * item listener.
     */
    private var selectSubjectDialog : CommonListDialog? = null
    private lateinit var tvSelectProfessional : TextView

    companion object {
        /**
         * Attaches an empty Bundle, so the fragment is created without arguments.
         */
        fun newInstance(): GaoKaoMvpFragment {
            val fragment = GaoKaoMvpFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * The lazy delegate creates the presenter once on first use, and initPresenter and every
     * listener share that instance.
     */
    private val mPresenter : GaoKaoPresenter by lazy {
        GaoKaoPresenter()
    }

    /**
     * These lists are passed to the adapters at construction and become their data, so clearing
     * adapter.data clears these same lists.
     */
    private val iconImgData : ArrayList<IconEntity.DataBean> = arrayListOf()
    private val collegeData : ArrayList<CollegeBean> = arrayListOf()

    override fun setFragmentLayoutId(): Int = R.layout.fragment_gao_kao

    override fun initPresenter(): GaoKaoPresenter = mPresenter

    /**
     * The order matters: initRecyclerView binds the header fields, and listener() then sets a
     * click handler on tvSelectProfessional.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        showLoadingView()
        initRecyclerView()
        listener()
    }

    override fun showLoadingView() {
        status_view.showLoading()
    }

    /**
     * Switches to content only if another status is showing, and closes the refresh indicator only
     * while it is refreshing, so calling it after the first load leaves the refresh layout alone.
     */
    override fun hideLoadingView() {
        if (status_view.viewStatus!= MultipleStatusView.STATUS_CONTENT ) {
            status_view.showContent()
        }
        if (srf_gaokao.state == RefreshState.Refreshing) {
            isRefresh = false
            srf_gaokao.finishRefresh()
        }
    }

    /**
     * Property initializers run in declaration order, so iconImgData from above already exists
     * when this adapter is built; the same holds for collegeAdapter.
     */
    private val iconAdapter = GaoKaoGridAdapter(iconImgData)

    private val collegeAdapter = CollegeGridAdapter(collegeData)


    private fun initRecyclerView() {
        // Both grids use four columns with 48 spacing and edge spacing turned on.
        rc_gaokao_grid.layoutManager = GridLayoutManager(activity,4)
        rc_gaokao_grid.addItemDecoration(GridSpacingItemDecoration(4,48,true))
        rc_gaokao_grid.adapter = iconAdapter

        rc_gaokao_school.layoutManager = GridLayoutManager(activity,4)
        rc_gaokao_school.addItemDecoration(MyGridSpacingItemDecoration(4,48,true,1))
        rc_gaokao_school.adapter = collegeAdapter

        //添加空数据视图
        val emptyView = LayoutInflater.from(activity).inflate(R.layout.empty_custom_view,rc_gaokao_school,false)
        emptyView.tv_empty_text.text = "暂无学校"

        //添加头部布局
        val headView = LayoutInflater.from(activity).inflate(R.layout.header_gaokao_score,rc_gaokao_school,false)
        // Must run here, before listener(), because it assigns tvSelectProfessional, scoreView and
        // scoreLoadingView from the header.
        findViewForHeader(headView)

        collegeAdapter.setEmptyView(emptyView)
        collegeAdapter.setHeaderView(headView)
        // Keeps the header, with its score table, visible next to the empty view when the college
        // list is empty.
        collegeAdapter.setHeaderAndEmpty(true)
    }

    private fun listener() {
        srf_gaokao.setOnRefreshListener {
            //重置快速选择弹窗
            selectSubjectDialog = null
            isRefresh = true
            mPresenter.refreshGaoKaoBaseData()
        }
        // Passes false to the presenter; the reply then arrives in setCollegeData, which ends or
        // completes load-more, or in setLoadMoreCollegeFail on error.
        collegeAdapter.setOnLoadMoreListener({
            mPresenter.requestCollegeList(false)
        },rc_gaokao_school)
        //adapter的item监听
        iconAdapter.setOnItemClickListener { _, _, position ->
            when(iconAdapter.data[position].key) {
                "search_college" -> SearchUniversityActivity.startActivity(activity)
                "intentions" -> WriteVolunteerActivity.startActivity(activity)
                "experts" -> SpecialistConsultActivity.startActivity(activity)
                "specialties" -> MajorLibActivity.startActivity(activity)
                "colleges" -> UniversityLibraryActivity.startActivity(activity)
                "live" -> SmartSelectCollegeActivity.start(activity)
                "test" -> NatureTestSelectActivity.startActivity(activity)
                "ranks" -> RankListActivity.startActivity(activity)
            }
        }
        // Opens the detail screen with the id of the college at the tapped position in the
        // adapter's data.
        collegeAdapter.setOnItemClickListener { _, _, position ->
            UniversityDetailActivity.startActivity(activity,collegeAdapter.data[position].id)
        }
        //选择专业点击逻辑 弹出专业单项选择框
        tvSelectProfessional.setOnClickListener {
            // The presenter answers by calling showSelectSubjectDialog with the subject list.
            mPresenter.getPopupSubjectDialogData()
        }
        //报名按钮点击事件
        tv_gaokao_sign.setOnClickListener {
            RouterService.mineRouter.startScoreActivity(activity)
        }
        tv_flipper_gaokao.setOnItemClickListener {
            NoticeListActivity.startActivity(activity,"gaokao")
        }
        iv_gaokao_message.setOnClickListener {
            // If the client is installed, a confirmation dialog comes first; otherwise only a
            // toast is shown.
            if (PackageUtil.isQQClientAvailable(activity)) {
                intentQQTipDialog()
            } else {
                CommonUtils.toast(activity,"您还没有安装QQ,请先安装QQ软件")
            }
        }
    }

    /**
     * Each section is applied only when its data list is not null, so a missing section leaves
     * what was shown before.
     */
    override fun setLoadBaseData(gaokaoData: GaoKaoBean) {
        //加载数据，轮播图，跑马灯信息，中间各类图标
        //轮播图
        if (gaokaoData.banner.data!=null) {
            // Pages turn every 3000 ms; banner types other than the five listed do nothing on
            // click.
            banner_gaokao
                    .setDelayTime(3000)
                    .setBannerStyle(1)
                    .setIndicatorGravity(6)
                    .setPages(gaokaoData.banner.data) { CustomBannerViewHolder() }
                    .setOnBannerClickListener { position: Int ->
                        val bean : BannerBean = gaokaoData.banner.data[position]
                        when(bean.type) {
                            "specialty" -> MajorDetailActivity.startActivity(activity,bean.able_id) //专业详情

                            "college" -> UniversityDetailActivity.startActivity(activity,bean.able_id) //学校详情

                            "specialist" -> SpecialistDetailActivity.startActivity(activity,bean.able_id) //专家详情

                            "course" -> RouterService.trainRouter.startCourseDetailActivity(activity,bean.able_id) //课程详情

                            "merchant" -> RouterService.trainRouter.startOrganizationDetailActivity(activity,bean.able_id) //机构详情

                            else ->{

                            }
                        }
                    }.setAutoPlay(true)
                    .start()
        }
        //跑马灯加载
        if (gaokaoData.notification.data!=null) {
            // The adapter reads gaokaoData on each call, so its count follows the size of
            // notification.data.
            tv_flipper_gaokao.setAdapter(object : RollingTextAdapter() {
                override fun getCount(): Int = if (gaokaoData.notification!=null) gaokaoData.notification.data.size else 0

                override fun getView(context: Context, contentView: View?, position: Int): View {
                    // A new row is inflated from item_flipper on every call; contentView is not
                    // reused.
                    val view = View.inflate(context, R.layout.item_flipper, null)
                    (view.findViewById<View>(R.id.tv_1) as TextView).text = gaokaoData.notification.data[position].title
                    return view
                }
            })
        }
        //统一图标加载
        if (gaokaoData.icon.data!=null) {
            // The old icons are cleared and the change reported before addData, so a refresh
            // replaces the icons instead of adding to them.
            if (iconAdapter.data.isNotEmpty()) {
                iconAdapter.data.clear()
                iconAdapter.notifyDataSetChanged()
            }
            iconAdapter.addData(gaokaoData.icon.data)
        }
    }

    override fun setAdmissionInfoLoadingState(isLoading: Boolean) {
        if (isLoading) {
            // GONE rather than INVISIBLE, so the hidden overlay takes no space in the header.
            scoreLoadingView.visibility = View.VISIBLE
        } else {
            scoreLoadingView.visibility = View.GONE
        }
    }

    override fun setAdmissionSelectSubjectText(subjectName: String) {
        tvSelectProfessional.text = subjectName
    }

    override fun setAdmissionData(admissionScoreData : List<BatchBean>) {
        scoreView.setAdmissionScoreLineData(admissionScoreData)
    }

    override fun clearCollegeList() {
        // The backing list is emptied and the adapter notified, so the grid shows the change at
        // once.
        if (collegeAdapter.data.isNotEmpty()) {
            // No change is reported when the list is already empty.
            collegeAdapter.data.clear()
            collegeAdapter.notifyDataSetChanged()
        }
    }

    override fun setCollegeData(collegeData: List<CollegeBean>) {
        collegeAdapter.addData(collegeData)
        // Stops any ongoing scroll of the grid once the new page has been inserted. For example,
        // pages of 8, 8 and 4 colleges keep load-more open twice and end it on the third call,
        // while an empty page ends it at once.
        rc_gaokao_school.stopScroll()
        // Fewer than 8 new colleges (the server's page) is taken to mean there is no further page,
        // so load-more ends; a full page leaves load-more open for another request.
        if (collegeData.size < 8) {
            collegeAdapter.loadMoreEnd()
        } else {
            collegeAdapter.loadMoreComplete()
        }
    }

    override fun setLocationProvince(provinceName: String) {
        tv_location_name.visibility = View.VISIBLE
        tv_location_name.text = provinceName
        // The listener is set again on each call, replacing the old one; a tap asks the presenter
        // for province data with false.
        tv_location_name.setOnClickListener {
            mPresenter.getPopupProvinceData(false)
        }
    }

    override fun showSelectProvinceDialog(provinceList: ArrayList<DirBean>) {
        // Names are copied in list order, so the position passed to the dialog callback is also
        // the index into provinceList given to setSelectProvince.
        val nameTemp : ArrayList<String> = arrayListOf()
        provinceList.map {
            nameTemp.add(it.text)
        }
        MaterialDialog.Builder(activity).items(nameTemp)
                .negativeText("取消")
                .negativeColor(ContextCompat.getColor(activity,R.color.color_FF6A53))
                .itemsColor(ContextCompat.getColor(activity,R.color.color_333333))
                .itemsCallback { dialog, itemView, position, text ->
                    tv_location_name.text = text
                    // A new province invalidates the cached subject dialog; the loading dialog
                    // stays until the presenter's data arrives.
                    selectSubjectDialog = null
                    showLoadingDialog()
                    mPresenter.setSelectProvince(position)
                }.show()
    }

    override fun showSelectSubjectDialog(subjectList: List<SubjectTypeBean>) {
        // The dialog and its listener are created before the empty check, so an empty subject list
        // still creates the dialog but never shows it.
        if(selectSubjectDialog == null) {
            selectSubjectDialog = CommonListDialog(activity)
            selectSubjectDialog!!.setOnItemClickListener {
                mPresenter.setSelectSubject(it)
            }
        }
        val subjectData : ArrayList<String> = arrayListOf()
        if (subjectList.isEmpty()) {
            return
        }
        subjectList.map {
            subjectData.add(it.name)
        }
        // If the dialog is already open, its items are not replaced.
        if (!selectSubjectDialog!!.isShowing) {
            selectSubjectDialog!!.setData(subjectData)
            selectSubjectDialog!!.show()
        }
    }


    override fun setLoadMoreCollegeFail() {
        collegeAdapter.loadMoreFail()
    }

    /**
     * After the base handling, a full-screen error is shown only if the screen never reached
     * content, so a failed refresh or load-more keeps the content visible.
     */
    override fun setRequestError(code: Int, msg: String) {
        super.setRequestError(code, msg)
        if (status_view.viewStatus!= MultipleStatusView.STATUS_CONTENT ) {
            if (code == ErrorStatus.NETWORK_ERROR) {
                status_view.showNoNetwork()
            } else {
                status_view.showError()
            }
        }
    }

    private fun findViewForHeader(headView : View) {
        tvSelectProfessional = headView.tvSelectProfessional
        scoreView = headView.scoreView
        scoreLoadingView = headView.loading_view
    }

    /**
     * Delivered on the main thread, so the presenter call starts on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getLocationInfo(event: LocationEvent) {
        mPresenter.requestProvincesInfoV2()
    }

    //跳转QQ提示框
    private fun intentQQTipDialog() {
        // The positive button opens an ACTION_VIEW intent with a custom-scheme URI for the chat
        // client; the negative button only dismisses.
        MaterialDialog.Builder(activity)
                .title("温馨提示")
                .content(CommonUtils.getAppName(activity)+"即将打开QQ,是否打开")
                .negativeText("取消")
                .negativeColor(ContextCompat.getColor(activity,R.color.color_888888))
                .positiveColor(ContextCompat.getColor(activity,R.color.color_FF6A53))
                .positiveText("打开QQ")
                .onPositive {
                    _, _ ->
                    startActivity(Intent(Intent.ACTION_VIEW,Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789")))
                }.show()
    }

}
