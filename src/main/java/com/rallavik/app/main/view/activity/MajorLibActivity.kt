/*
 * Shows a two-tab library of majors in which each top-level row expands in place to list its child
 * majors, and tapping a child opens that major's detail page. initView wires the toolbar, the list
 * and the tabs, then requests filter data for value 1, and the presenter answers through the view
 * callbacks further down. Switching tabs replaces the whole top-level list. A row's children are
 * fetched once, stored on that row's bean and reused on later clicks. Loading and error states
 * share one status view.
 */
package com.rallavik.app.main.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.flyco.tablayout.listener.OnTabSelectListener
import com.rallavik.app.common.base.BaseMvpActivity
import com.rallavik.app.common.entity.MajorBean
import com.rallavik.app.common.widget.MultipleStatusView
import com.rallavik.app.main.R
import com.rallavik.app.main.adapter.MajorFilterAdapter
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.entity.MajorFilterEntity
import com.rallavik.app.main.presenter.MajorLibPresenter
import kotlinx.android.synthetic.main.activity_major_lib.*

class MajorLibActivity:BaseMvpActivity<MajorLibPresenter>(),GaoKaoContract.IMajorLibView {

    companion object {
        fun startActivity(context: Context){
            val intent=Intent(context,MajorLibActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun createPresenter(): MajorLibPresenter {
        return libPresenter
    }

    // Lazy, so createPresenter and every request in this class use the same presenter instance.
    private val libPresenter by lazy {
        MajorLibPresenter()
    }

    private val majorFilterList=ArrayList<MajorFilterEntity.MajorFilterBean>()

    // Built over majorFilterList, which is why setMajorLibFilterList clears that same list before
    // new rows are added.
    private val majorFilterAdapter=MajorFilterAdapter(majorFilterList)

    override fun setLayoutId(): Int {
        return R.layout.activity_major_lib
    }

    override fun initView(savedInstanceState: Bundle?) {
        //ToolBar
        toolbar_major_lib.ivBack.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                finish()
            }
        })

        //ToolBar
        toolbar_major_lib.ivRight.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                SearchActivity.startActivity(this@MajorLibActivity,"SEARCH_MAJOR")
            }
        })

        rc_common.layoutManager=LinearLayoutManager(this)
        rc_common.adapter=majorFilterAdapter
        rc_common.setHasFixedSize(true)


        // Setting the change and move durations to zero makes notifyItemChanged on an expanding
        // row redraw at once instead of animating.
        val animator=rc_common.itemAnimator
        animator.changeDuration=0

        rc_common.itemAnimator.moveDuration=0

        //禁用下拉刷新
        srf_common.setEnableRefresh(false)

        //设置点击事件
        majorFilterAdapter.setOnItemClickListerer(object : MajorFilterAdapter.IOnItemClickListener{
            override fun itemClick(position: Int) {  //父目录点击

                // A null majorChild means this row's children were never loaded, so the presenter
                // is asked for them using the row's id and index. Once stored, they are reused,
                // and a click only redraws the row and scrolls to it.
                if (majorFilterAdapter.data[position].majorChild==null) { //还没有加载数据，这里加载数据
                    libPresenter.getMajorChildList(majorFilterAdapter.data[position].id,position)
                } else {  //显示目录
                    setShowChildMajorList(position)
                }
            }

            override fun itemChildClick(position: Int, childPosition: Int) { //子目录里的孩子点击
                // The detail screen receives the child's id, not its index.
                val id=majorFilterAdapter.data[position].majorChild[childPosition].id
                MajorDetailActivity.startActivity(this@MajorLibActivity,id)
            }
        })

        initTab()

        // Value 1 matches the first tab selected in initTab, because tab positions map to values
        // as position+1.
        libPresenter.getMajorFilter(1)
    }

    private fun initTab() {
        tabSelectBatch.setTabData(arrayOf("本科","专科"))
        tabSelectBatch.currentTab=0
        tabSelectBatch.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabReselect(position: Int) {

            }

            override fun onTabSelect(position: Int) {
                // Tab 0 requests value 1 and tab 1 requests value 2. Reselecting the current tab
                // does nothing.
                libPresenter.getMajorFilter(position+1)
            }
        })


    }

    override fun showLoadingView() {
        status_view_common.showLoading()
    }

    override fun hideLoadingView() {
        // Switches only when another state is showing, so repeated hides leave an already visible
        // list alone.
        if (status_view_common.viewStatus != MultipleStatusView.STATUS_CONTENT) status_view_common.showContent()
    }

    override fun setRequestError(code: Int, msg: String) {
        super.setRequestError(code, msg)
        // Shows the error state only when content is not showing, so a failure after rows have
        // loaded keeps those rows on screen.
        if (status_view_common.viewStatus != MultipleStatusView.STATUS_CONTENT) status_view_common.showError()
    }

    //设置专业筛选数据
    override fun setMajorLibFilterList(filterList: List<MajorFilterEntity.MajorFilterBean>) {

        // Clearing and notifying first removes the old tab's rows before addData appends the new
        // ones. An empty list skips the needless notify.
        if (!majorFilterList.isNullOrEmpty()) {
            majorFilterList.clear()
            majorFilterAdapter.notifyDataSetChanged()
        }

        majorFilterAdapter.addData(filterList)
    }

    //设置孩子列表数据
    override fun setMajorChildList(majorChildList: List<MajorBean>, position: Int) {
        // Only stores the children on the row. Nothing redraws until setShowChildMajorList
        // notifies that position.
        majorFilterAdapter.data[position].majorChild=majorChildList
    }

    //显示子目录列表
    override fun setShowChildMajorList(position: Int) {
        majorFilterAdapter.notifyItemChanged(position)

        val manager=rc_common.layoutManager as LinearLayoutManager
        // Offset 0 puts the expanded row at the top of the list, so its children are visible below
        // it.
        manager.scrollToPositionWithOffset(position,0)
    }
}
