/*
 * Shows a paged list of specialists whose data comes from SpecialistConsultPresenter, and this
 * activity acts as the view that the presenter calls back. A pull-to-refresh or the first load
 * asks for data with true, and scrolling to the end asks with false. The presenter then feeds
 * results through clearSpecialistList, setSpecialistList, setFinishRefresh, setLoadMoreFail and
 * setRequestError. The status view starts in the loading state and switches to content or an error
 * screen.
 */
package com.rallavik.app.main.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater

import com.rallavik.app.common.base.BaseMvpActivity
import com.rallavik.app.common.entity.SpecialistBean
import com.rallavik.app.common.network.ErrorStatus
import com.rallavik.app.common.widget.MultipleStatusView
import com.rallavik.app.main.R
import com.rallavik.app.main.adapter.SpecialistConsultAdapter
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.presenter.SpecialistConsultPresenter
import com.scwang.smartrefresh.layout.constant.RefreshState
import kotlinx.android.synthetic.main.activity_specialist_consult.*

class SpecialistConsultActivity : BaseMvpActivity<SpecialistConsultPresenter>(), GaoKaoContract.ISpecialistConsultView {
    // createPresenter returns this same lazy instance, so the base class and the listeners below
    // share one presenter.
    private val mPresenter:SpecialistConsultPresenter by lazy {
        SpecialistConsultPresenter()
    }

    companion object {
        fun startActivity(context:Context) {
            val intent = Intent(context,SpecialistConsultActivity::class.java)
            context.startActivity(intent)
        }
    }

    private val specialistData:ArrayList<SpecialistBean>  = ArrayList()

    // The adapter is built on specialistData, and later code reads and changes its rows through
    // specialistAdapter.data.
    private val specialistAdapter : SpecialistConsultAdapter = SpecialistConsultAdapter(specialistData)
    /**
     * 判断是否是刷新还是加载
     */
    private var isRefresh:Boolean = false
    override fun createPresenter(): SpecialistConsultPresenter {
        return mPresenter
    }
    override fun setLayoutId(): Int = R.layout.activity_specialist_consult

    override fun initView(savedInstanceState: Bundle?) {
        toolbar_consult.ivBack.setOnClickListener {
            finish()
        }

        toolbar_consult.ivRight.setOnClickListener {
            SearchActivity.startActivity(this@SpecialistConsultActivity,"SEARCH_SPECIALIST")
        }

        rc_common.layoutManager = LinearLayoutManager(this@SpecialistConsultActivity)
        rc_common.adapter = specialistAdapter
        // The empty view is inflated against rc_common without attaching it, and the adapter shows
        // it whenever it holds no rows.
        val emptyView = LayoutInflater.from(this@SpecialistConsultActivity).inflate(R.layout.empty_view, rc_common, false)
        specialistAdapter.emptyView = emptyView

        specialistAdapter.setOnItemClickListener { _, _, position ->
            run {
                // The position indexes the adapter's own rows, so the tapped row's id opens the
                // detail screen.
                val bean = specialistAdapter.data[position]
                SpecialistDetailActivity.startActivity(this@SpecialistConsultActivity,bean.id)
            }
        }

        srf_common.setOnRefreshListener {
            mPresenter.loadSpecailistData(true)
        }

        specialistAdapter.setOnLoadMoreListener({
            mPresenter.loadSpecailistData(false)
        },rc_common)
        // The loading state is shown before the first request, so the list is hidden until a
        // result or an error arrives.
        showLoadingView()
        mPresenter.loadSpecailistData(true)
    }

    override fun showLoadingView() {
        status_view_common.showLoading()
    }

    override fun hideLoadingView() {
        if (status_view_common.viewStatus != MultipleStatusView.STATUS_CONTENT){
            status_view_common.showContent()
        }
    }

    override fun setRequestError(code: Int, msg: String) {
        super.setRequestError(code, msg)
        // Error screens replace the view only before any content is shown, so a failed refresh or
        // page keeps the rows already listed.
        if (status_view_common.viewStatus != MultipleStatusView.STATUS_CONTENT){
            // 1400: no network connection
            if (code == ErrorStatus.NETWORK_ERROR){
                status_view_common.showNoNetwork()
            }else{
                status_view_common.showError()
            }
        }
    }

    override fun clearSpecialistList() {
        specialistAdapter.data.clear()
        specialistAdapter.notifyDataSetChanged()
    }

    override fun setLoadMoreFail() {
        specialistAdapter.loadMoreFail()
    }

    override fun setFinishRefresh() {
        // The refresh is finished only if a pull is running, so this call is harmless after a
        // load-more or the first load.
        if (srf_common.state == RefreshState.Refreshing){
            srf_common.finishRefresh()
        }
    }

    override fun setSpecialistList(specialistList: List<SpecialistBean>) {
        specialistAdapter.addData(specialistList)
        rc_common.stopScroll()
        // A page shorter than 15 marks the last page. For example, 12 or 0 rows end load-more,
        // while 15 rows allow the next request.
        if (specialistList.size < 15) {
            specialistAdapter.loadMoreEnd()
        } else {
            specialistAdapter.loadMoreComplete()
        }
    }
}
