/*
 * Shows one of three paged lists in a single RecyclerView, picked by an int argument passed to
 * newInstance. initData reads that type, attaches the matching adapter, fetches page 1 and
 * registers a load-more listener that raises that list's page counter and fetches again. Each
 * fetch runs on the io scheduler and is handled on the main thread: success appends the page
 * through the matching set method, and failure rolls the counter back. All three paths share
 * rvCoins and statusView, but each has its own data list, adapter and page counter.
 */
package com.rallavik.app.usercenter.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.rallavik.app.common.base.BaseFragment
import com.rallavik.app.common.entity.usercenter.InviteFriendEntity
import com.rallavik.app.common.entity.usercenter.PartnerApplyEntity
import com.rallavik.app.common.entity.usercenter.ShangXueMoneyDetailBean
import com.rallavik.app.common.network.RetrofitHelper
import com.rallavik.app.common.network.RxGlobalErrorUtils
import com.rallavik.app.common.utils.CommonUtils
import com.rallavik.app.usercenter.R
import com.rallavik.app.usercenter.adapter.CoinsDetailAdapter
import com.rallavik.app.usercenter.adapter.InviteFriendAdapter
import com.rallavik.app.usercenter.adapter.PartnerApplyAdapter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_shangxue_money.*

class ShangXueMoneyFragment : BaseFragment() {
    // Replaced in initData from the arguments; the initial value matches TYPE_DETAIL.
    private var fragmentType = 1
    private val coinsData = ArrayList<ShangXueMoneyDetailBean>()
    private val coinsAdapter = CoinsDetailAdapter(coinsData)

    private val partnerApplyData = ArrayList<PartnerApplyEntity.DataBean>()
    private val partnerApplyAdapter = PartnerApplyAdapter(partnerApplyData)

    private val inviteFriendData = ArrayList<InviteFriendEntity.DataBean>()
    private val inviteFriendAdapter = InviteFriendAdapter(inviteFriendData)
    // Per-list page counters, used only by the list that matches fragmentType.
    private var detailPage = 1
    private var partnerApplyPage = 1
    private var friendPage = 1

    companion object {
        private const val FRAGMENT_TYPE = "FRAGMENT_TYPE"
        const val TYPE_DETAIL = 1
        const val TYPE_PARTNER = 2
        const val TYPE_FRIEND = 3

        /**
         * Builds the fragment with its type in the arguments; initData dereferences arguments with
         * !!, so an instance created without them throws there.
         */
        fun newInstance(fragmentType: Int) = ShangXueMoneyFragment().apply {
            val bundle = Bundle()
            bundle.putInt(FRAGMENT_TYPE, fragmentType)
            arguments = bundle
        }
    }

    override fun setFragmentLayoutId() = R.layout.fragment_shangxue_money

    override fun initView(view: View) {

    }

    override fun initData(savedInstanceState: Bundle?) {
        fragmentType = arguments!!.getInt(FRAGMENT_TYPE)
        // The layout manager is set before the adapter so the list can lay out once data arrives.
        rvCoins.layoutManager = LinearLayoutManager(activity)

        // TYPE_FRIEND and any unrecognised value both fall into the else branch.
        when(fragmentType) {
            TYPE_DETAIL -> {
                rvCoins.adapter = coinsAdapter
                getCoinsList()

                // The listener raises the page before fetching; on failure the fetch lowers it
                // again, so a retry asks for the same page.
                coinsAdapter.setOnLoadMoreListener({
                    detailPage++
                    getCoinsList()
                }, rvCoins)
            }
            TYPE_PARTNER -> {
                rvCoins.adapter = partnerApplyAdapter
                getPartnerApplyList()

                partnerApplyAdapter.setOnLoadMoreListener({
                    partnerApplyPage++
                    getPartnerApplyList()
                }, rvCoins)
            }
            else -> {
                rvCoins.adapter = inviteFriendAdapter
                getInviteFriendList()

                inviteFriendAdapter.setOnLoadMoreListener({
                    friendPage++
                    getInviteFriendList()
                }, rvCoins)
            }
        }
    }

    private fun getCoinsList() {
        // Runs for load-more fetches as well as the first one; the success handler switches back
        // with showContent.
        statusView.showLoading()
        // Work is subscribed on the io scheduler and observed on the main thread, so the callbacks
        // below may touch views.
        RetrofitHelper.getUserCenterApi().getCoinsList(detailPage)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .compose(RxGlobalErrorUtils.handleGlobalError(activity))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    statusView.showContent()
                    setCoinsData(it.data)
                },{
                    // On a first-page failure the status view switches to its error state; a failed
                    // later page keeps the loaded rows. The throwable's message is shown as a toast.
                    if (detailPage > 1) {
                        // Undoes the increment from the load-more listener, for example a failed
                        // page 3 returns the counter to 2.
                        detailPage--
                        statusView.showContent()
                        coinsAdapter.loadMoreFail()
                    } else {
                        statusView.showError()
                    }
                    CommonUtils.toast(activity,it.message)
                })
    }

    // Enables load-more again, appends the page, then uses the page size to decide whether more
    // pages may exist.
    private fun setCoinsData(list:List<ShangXueMoneyDetailBean>) {
        coinsAdapter.setEnableLoadMore(true)
        coinsAdapter.addData(list)

        // The empty state appears only when this page is empty and coinsData holds no rows, so an
        // empty later page keeps earlier rows visible.
        if (list.isEmpty() && coinsData.isEmpty()) {
            statusView.showEmpty()
        }

        // Scrolling is stopped before the load-more state changes.
        rvCoins.stopScroll()
        // A page of 12 rows calls loadMoreEnd and stops further requests, while a page of 15 or
        // more calls loadMoreComplete and allows the next load-more.
        if (list.size < 15) {
            coinsAdapter.loadMoreEnd()
        } else {
            coinsAdapter.loadMoreComplete()
        }
    }

    // Works like getCoinsList, using partnerApplyPage and partnerApplyAdapter.
    private fun getPartnerApplyList() {
        statusView.showLoading()
        RetrofitHelper.getUserCenterApi().getPartnerApplyList(partnerApplyPage)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .compose(RxGlobalErrorUtils.handleGlobalError(activity))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    statusView.showContent()
                    setPartnerApplyData(it.data)
                },{
                    // On a first-page failure the status view shows its error state; on a later
                    // page the counter is lowered and the loaded rows stay.
                    if (partnerApplyPage > 1) {
                        partnerApplyPage--
                        statusView.showContent()
                        partnerApplyAdapter.loadMoreFail()
                    } else {
                        statusView.showError()
                    }
                    CommonUtils.toast(activity,it.message)
                })
    }

    // Works like setCoinsData: the empty state needs both an empty page and an empty
    // partnerApplyData, and fewer than 15 rows ends load-more.
    private fun setPartnerApplyData(list:List<PartnerApplyEntity.DataBean>) {
        partnerApplyAdapter.setEnableLoadMore(true)
        partnerApplyAdapter.addData(list)

        if (list.isEmpty() && partnerApplyData.isEmpty()) {
            statusView.showEmpty()
        }

        rvCoins.stopScroll()
        if (list.size < 15) {
            partnerApplyAdapter.loadMoreEnd()
        } else {
            partnerApplyAdapter.loadMoreComplete()
        }
    }

    // Works like getCoinsList, using friendPage and inviteFriendAdapter.
    private fun getInviteFriendList() {
        statusView.showLoading()
        // The page counter starts at 1 and is increased by the load-more listener.
        RetrofitHelper.getUserCenterApi().getInviteFriendList(friendPage)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .compose(RxGlobalErrorUtils.handleGlobalError(activity))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    statusView.showContent()
                    setInviteFriendData(it.data)
                },{
                    if (friendPage > 1) {
                        friendPage--
                        statusView.showContent()
                        inviteFriendAdapter.loadMoreFail()
                    } else {
                        statusView.showError()
                    }
                    CommonUtils.toast(activity,it.message)
                })
    }

    // Works like setCoinsData for the invited-friend rows, with the same threshold of 15 rows.
    private fun setInviteFriendData(list:List<InviteFriendEntity.DataBean>) {
        inviteFriendAdapter.setEnableLoadMore(true)
        inviteFriendAdapter.addData(list)

        if (list.isEmpty() && inviteFriendData.isEmpty()) {
            statusView.showEmpty()
        }

        rvCoins.stopScroll()
        if (list.size < 15) {
            inviteFriendAdapter.loadMoreEnd()
        } else {
            inviteFriendAdapter.loadMoreComplete()
        }
    }
}
