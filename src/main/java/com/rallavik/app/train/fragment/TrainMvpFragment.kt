/*
 * Drives the training home screen as the view half of an MVP pair. initView builds a vertical
 * organization list whose header holds a banner, a four-column icon grid and a rolling notice
 * switcher, shows loading, and asks TrainPresenter for the first data. The presenter answers
 * through the TrainContract view methods: clearTrainData empties both adapters, setTrainData fills
 * the header parts and the first organization page, and setOrganizationList appends later pages.
 * Pull-to-refresh asks for all data again, while reaching the list end asks only for the next
 * organization page.
 */
package com.rallavik.app.train.fragment

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.ms.banner.Banner
import com.rallavik.app.common.adapter.holder.CustomBannerViewHolder
import com.rallavik.app.common.base.BaseMvpFragment
import com.rallavik.app.common.entity.IconEntity
import com.rallavik.app.common.entity.OrganizationBean
import com.rallavik.app.common.entity.TrainBean
import com.rallavik.app.common.router.RouterService
import com.rallavik.app.common.widget.MultipleStatusView
import com.rallavik.app.common.widget.viewflipper.RollingTextAdapter
import com.rallavik.app.common.widget.viewflipper.TextViewSwitcher
import com.rallavik.app.train.R
import com.rallavik.app.train.activity.CourseDetailActivity
import com.rallavik.app.train.activity.CourseListActivity
import com.rallavik.app.train.activity.OrganizationDetailActivity
import com.rallavik.app.train.adapter.TrainGridAdapter
import com.rallavik.app.train.adapter.TrainOrganizationAdapter
import com.rallavik.app.train.contract.TrainContract
import com.rallavik.app.train.presenter.TrainPresenter
import com.scwang.smartrefresh.layout.constant.RefreshState
import kotlinx.android.synthetic.main.fragment_train.*

class TrainMvpFragment : BaseMvpFragment<TrainPresenter>(), TrainContract.ITrainView {

    private val TAG = "TrainMvpFragment"

    // initPresenter returns this same lazily created instance, so the presenter handed to the base
    // class is the one this fragment calls directly.
    private val mPresenter: TrainPresenter by lazy {
        TrainPresenter()
    }
    // These header views are assigned only in initView, so listener and setTrainData must not run
    // before it.
    private lateinit var rcFunction: RecyclerView
    private lateinit var trainBanner: Banner
    private lateinit var tvFlipperTrain: TextViewSwitcher
    private val organizationList = arrayListOf<OrganizationBean>()
    private val iconList = arrayListOf<IconEntity.DataBean>()
    // The adapters exist from construction, before any view, and start from the empty lists above.
    private val organizationAdapter = TrainOrganizationAdapter(organizationList)
    private val iconAdapter = TrainGridAdapter(iconList)

    companion object {
        /**
         * 获取一个TrainMvpFragment对象
         */
        @JvmStatic
        fun newInstance(): TrainMvpFragment {
            return TrainMvpFragment().apply {
                // The Bundle is empty and no arguments are read back.
                arguments = Bundle().apply {
                }
            }
        }
    }

    override fun setFragmentLayoutId(): Int {
        return R.layout.fragment_train
    }

    override fun initPresenter(): TrainPresenter {
        return mPresenter
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
//        主列表
        rc_common.layoutManager = LinearLayoutManager(activity)
        rc_common.adapter = organizationAdapter
//        头部组件
        val headerView = LayoutInflater.from(activity).inflate(R.layout.layout_train_top, rc_common, false)
        trainBanner = headerView.findViewById(R.id.banner_train)
        rcFunction = headerView.findViewById(R.id.rc_train_grid)
        tvFlipperTrain = headerView.findViewById(R.id.tv_flipper_train)
        //图标网格
        rcFunction.layoutManager = GridLayoutManager(activity, 4)
        // The first argument equals the grid's span count of 4, so the spacing is laid out per
        // column.
        val itemDecoration = GridSpacingItemDecoration(4, 48, true)
        rcFunction.addItemDecoration(itemDecoration)
        rcFunction.adapter = iconAdapter
        //本句代码是把焦点指向其他控件，而不是rc
        rcFunction.isFocusable = false
        rcFunction.isFocusableInTouchMode = false

        // The header is attached before any data arrives; banner, icons and notices fill in later.
        organizationAdapter.setHeaderView(headerView)
        //首次启动loading
        showLoadingView()
        mPresenter.getTrainData()
        // Must follow the header lookups, since listener sets a click handler on tvFlipperTrain.
        listener()
    }

    /**
     * 初始化监听
     */
    private fun listener() {
        //grid按钮跳转事件
        iconAdapter.setOnItemClickListener { _, _, position ->
            val iconEntity = iconAdapter.data[position]
            CourseListActivity.startActivity(activity, iconEntity.name, iconEntity.id.toString())
        }
        //下拉刷新
        srf_common.setOnRefreshListener {
            // setTrainData and setOrganizationList only append, so old rows disappear only if
            // clearTrainData is called before the new data is set.
            mPresenter.getTrainData()
        }
        //加载更多--机构
        organizationAdapter.setOnLoadMoreListener({
            // Requests only the next organization page; the outcome arrives through
            // setOrganizationList or setOrganizationListLoadMoreFail.
            mPresenter.getOrganizationList()
        }, rc_common)

        //点击机构条目，跳转机构详情
        organizationAdapter.setOnItemClickListener { _, _, position ->
            val organizationBean = organizationAdapter.data[position]
            OrganizationDetailActivity.startActivity(activity, organizationBean.id)
        }
        // 点击公告，跳转公告列表
        tvFlipperTrain.setOnClickListener {
            RouterService.mainRouter.startNoticeListActivity(activity, "peixun")
        }
    }

    /**
     * 显示loading
     */
    override fun showLoadingView() {
        status_view_common.showLoading()
    }

    /**
     * 隐藏loading
     */
    override fun hideLoadingView() {
        // Switches only when another state is showing, so repeated calls leave the content view
        // alone.
        if (status_view_common.viewStatus != MultipleStatusView.STATUS_CONTENT) {
            status_view_common.showContent()
        }
    }

    /**
     * 设置机构分页加载失败
     */
    override fun setOrganizationListLoadMoreFail() {
        organizationAdapter.loadMoreFail()
    }

    /**
     * 刷新前清除原有数据
     */
    override fun clearTrainData() {
        //grid
        iconAdapter.data.clear()
        iconAdapter.notifyDataSetChanged()
        //机构
        organizationAdapter.data.clear()
        organizationAdapter.notifyDataSetChanged()
    }

    /**
     * 结束刷新
     */
    override fun setFinishRefresh() {
        // Only a running pull-to-refresh is finished, so this is harmless after the first load or
        // a page load.
        if (srf_common.state == RefreshState.Refreshing) {
            srf_common.finishRefresh()
        }
    }

    /**
     * 设置培训首页数据
     */
    override fun setTrainData(data: TrainBean) {
        //banner数据
        if (data.banner.data != null) {
            //banner初始化
            trainBanner.setDelayTime(3000).setBannerStyle(1)
                    .setIndicatorGravity(6).setPages(data.banner.data
                    ) { CustomBannerViewHolder() }.setAutoPlay(true).setOnBannerClickListener {
                        //按banner类型跳转对应页面
                        data.banner.data[it].let { banner ->
                            when (banner.type) {
                                "specialty" -> RouterService.mainRouter.startMajorDetailActivity(activity, banner.able_id)
                                "course" -> CourseDetailActivity.startActivity(activity, banner.able_id)
                                "specialist" -> RouterService.mainRouter.startSpecialistActivity(activity, banner.able_id)
                                "college" -> RouterService.mainRouter.startCollegeDetailActivity(activity, banner.able_id)
                                "merchant" -> OrganizationDetailActivity.startActivity(activity, banner.able_id)
                            }
                        }
                    }.start()
        }
        //图标数据
        if (data.icon.data != null) {
            // Appended, so icons from an earlier load stay unless clearTrainData ran first.
            iconAdapter.addData(data.icon.data)
        }
        //滚动通知数据
        data.notification.let {
            if (it.data != null) {
                // The adapter reads data.notification.data from this call's data, so its count and
                // titles match this response.
                tvFlipperTrain.setAdapter(object : RollingTextAdapter() {
                    override fun getCount(): Int {
                        return data.notification.data.size
                    }

                    override fun getView(context: Context?, contentView: View?, position: Int): View {
                        val inflate = View.inflate(context, R.layout.item_train_flipper, null)
                        val tv1 = inflate.findViewById<TextView>(R.id.tv_1)
                        tv1.text = data.notification.data[position].title
                        // Each item shows two titles: with three notices, item 0 shows 0 and 1,
                        // item 1 shows 1 and 2, and item 2 shows only 2 while tv_2 keeps its
                        // layout text.
                        if (data.notification.data.size > position + 1) {
                            val tv2 = inflate.findViewById<TextView>(R.id.tv_2)
                            tv2.text = data.notification.data[position + 1].title
                        }
                        return inflate
                    }
                })
            }
        }
        //机构数据
        if (data.organization.dataX != null) {
            // The first page goes through setOrganizationList so it gets the same end-of-list
            // check as later pages.
            setOrganizationList(data.organization.dataX!!)
        }
    }

    /**
     * 机构列表数据
     */
    override fun setOrganizationList(origanizationList: List<OrganizationBean>) {
        organizationAdapter.addData(origanizationList)
        // Stops any fling so the list does not keep scrolling over the rows just added.
        rc_common.stopScroll()
        //返回的item数量小于每页数量时，说明没有更多数据，结束加载更多
        if (origanizationList.size < 15) {
            organizationAdapter.loadMoreEnd()
        } else {
            organizationAdapter.loadMoreComplete()
        }
    }
}
