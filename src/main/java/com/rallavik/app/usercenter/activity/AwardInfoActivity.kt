/*
 * Shows the user's awards as a paged list in rvAward, fetching one page at a time with
 * getAwardList. A first-page load drives statusView (loading, content, error, empty), while later
 * pages drive the adapter's load-more footer. Tapping the status of an unreceived award either
 * opens ReceivePrizeActivity for type "goods" or redeems it directly through exchange. After a
 * successful exchange, or when an ExchangeEvent arrives, page is reset to 1 and the list is
 * reloaded from the start.
 */
package com.rallavik.app.usercenter.activity

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.rallavik.app.common.base.BaseActivity
import com.rallavik.app.common.entity.usercenter.AwardBean
import com.rallavik.app.common.network.RetrofitHelper
import com.rallavik.app.common.network.RxGlobalErrorUtils
import com.rallavik.app.common.utils.CommonUtils
import com.rallavik.app.common.utils.UserUtils
import com.rallavik.app.usercenter.R
import com.rallavik.app.usercenter.adapter.AwardAdapter
import com.rallavik.app.usercenter.event.UserEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_award_info.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals

class AwardInfoActivity : BaseActivity() {
    companion object {
        fun start(context: Context) {
            AnkoInternals.internalStartActivity(context, AwardInfoActivity::class.java, arrayOf())
        }
    }
    /**
     * Current 1-based page. It is raised before a load-more request and lowered again if that
     * request fails.
     */
    var page = 1
    /**
     * The same list is handed to the adapter, which setAwardData relies on when it clears this
     * list and then checks its size after addData.
     */
    private var awardData = ArrayList<AwardBean>()
    private var awardAdapter = AwardAdapter(awardData)
    override fun setLayoutId(): Int = R.layout.activity_award_info
    override fun initView(savedInstanceState: Bundle?) {
        toolbar.apply {
            ivBack.setOnClickListener { finish() }
        }
        rvAward.apply {
            layoutManager = LinearLayoutManager(this@AwardInfoActivity)
            adapter = awardAdapter
        }
        getAwardInfo()
        listener()
    }

    private fun listener(){
        awardAdapter.apply {
            // Incrementing first makes getAwardInfo request the next page.
            setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
                page ++
                getAwardInfo()
            },rvAward)
            setOnItemChildClickListener { adapter, view, position ->
                when(view.id){
                    R.id.tvAwardStatus ->{
                        // Only items with status "unreceived" respond to the tap; other statuses
                        // do nothing.
                        if (awardData[position].status == "unreceived"){
                            if (awardData[position].type == "goods"){
                                ReceivePrizeActivity.start(this@AwardInfoActivity,awardData[position].id)
                            }else{
                                exchange(awardData[position].id)
                            }
                        }
                    }

                }
            }
        }
    }

    fun getAwardInfo(){
        if (page == 1){
            statusView.showLoading()
        }
        RetrofitHelper.getUserCenterApi().getAwardList(page)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .compose(RxGlobalErrorUtils.handleGlobalError(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (page == 1) statusView.showContent()
                    setAwardData(it.data)
                },{
                    // A failed later page rolls page back, so the next load-more retries the same
                    // page instead of skipping it.
                    if (page == 1) statusView.showError() else {
                        page--
                        awardAdapter.loadMoreFail()
                    }
                    CommonUtils.toast(this@AwardInfoActivity,it.message)
                })
    }

    private fun setAwardData(data:List<AwardBean>){
        // A first-page result replaces the list instead of appending to it.
        if (page == 1){
            awardData.clear()
            awardAdapter.notifyDataSetChanged()
        }
        awardAdapter.addData(data)
        // Empty is shown only when the whole list is empty after the append, not whenever a page
        // comes back empty.
        if (awardData.size == 0) statusView.showEmpty()
        else {
            // Fewer than 15 items is taken as the last page. For example, 7 items end loading,
            // while exactly 15 allow another load-more request.
            if (data.size < 15){
                awardAdapter.loadMoreEnd()
            }else{
                awardAdapter.loadMoreComplete()
            }
        }
    }

    /**
     * Runs on the main thread and reloads the list from page 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun exchange(event: UserEvent.ExchangeEvent){
        page = 1
        getAwardInfo()
    }

    private fun refreshItem(awardId:String){
        var position = 0
        awardData.forEachIndexed { index, awardBean ->
            if (awardBean.id == awardId) position = index
        }
        awardData[position].status = "complete"
        awardAdapter.notifyItemChanged(position)
    }

    private fun exchange(awardId:String){
        // The loading indicator stays up through two requests, the exchange and then the user-info
        // refresh, and either failure hides it and shows a toast.
        showLoading()
        RetrofitHelper.getUserCenterApi().exchange(awardId)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .compose(RxGlobalErrorUtils.handleGlobalError(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The user info is refreshed from the server before the success toast and the
                    // reload from page 1.
                    UserUtils.getUserInfoFromServer({
                        hideLoading()
                        CommonUtils.toast(this,"兑换成功")
                        page = 1
                        getAwardInfo()
                    },{
                        hideLoading()
                        CommonUtils.toast(this,it)
                    })
                },{
                    hideLoading()
                    CommonUtils.toast(this,it.message)
                })
    }
}
