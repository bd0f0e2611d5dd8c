/*
 * Shows the user's orders as a paged list and opens a detail screen for the tapped order. The page
 * counter starts at 1. Each successful response appends its items and advances the counter, and
 * the adapter's load-more callback requests the next page through the same getOrderList. A tap
 * posts the chosen order as a sticky event before starting OrderDetailActivity. An
 * OrderListRefreshEvent resets the counter to 1, so the next response replaces the list instead of
 * extending it.
 */
package com.rallavik.app.usercenter.activity

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import com.rallavik.app.common.base.BaseActivity
import com.rallavik.app.common.entity.usercenter.OrderEntity
import com.rallavik.app.common.network.RetrofitHelper
import com.rallavik.app.common.network.RxGlobalErrorUtils
import com.rallavik.app.common.utils.CommonUtils
import com.rallavik.app.usercenter.R
import com.rallavik.app.usercenter.adapter.OrderAdapter
import com.rallavik.app.usercenter.event.OrderListRefreshEvent
import com.rallavik.app.usercenter.event.UserEvent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_order.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class OrderActivity : BaseActivity() {
    companion object {
        fun start(context: Context) {
            context.startActivity<OrderActivity>(
            )
        }
    }

    /**
     * Next page to request. Only setOrderData increments it, so a failed request leaves it
     * unchanged and the next load-more asks for the same page again.
     */
    private var page = 1
    private val orderList = ArrayList<OrderEntity.DataBean>()
    private val orderAdapter = OrderAdapter(orderList)

    override fun setLayoutId() = R.layout.activity_order

    override fun initView(savedInstanceState: Bundle?) {
        toolbar.setOnClickListener {
            finish()
        }
        initData()
        listener()
    }

    private fun initData() {
        rvOrder.layoutManager = LinearLayoutManager(this)
        rvOrder.adapter = orderAdapter
        orderAdapter.setOnLoadMoreListener({
            getOrderList()
        }, rvOrder)

        // The order is posted sticky before the detail screen starts, so that screen's subscriber
        // can still receive it after it registers.
        orderAdapter.setOnItemClickListener { _, _, position ->
            EventBus.getDefault().postSticky(UserEvent.OrderInfoEvent(orderList[position]))
            OrderDetailActivity.start(this)
        }

        getOrderList()
    }

    private fun getOrderList() {
        if (page == 1) statusView.showLoading()

        RetrofitHelper.getUserCenterApi().getOrderList(page)
            .subscribeOn(Schedulers.io())
            .compose(bindToLifecycle())
            .compose(RxGlobalErrorUtils.handleGlobalError(this))
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                hideLoading()
            }
            .subscribe({
                statusView.showContent()
                // On a first-page response the old rows are dropped first, which is what makes a
                // refresh replace the list rather than append to it.
                if (page == 1) {
                    orderAdapter.data.clear()
                    orderAdapter.notifyDataSetChanged()
                }
                setOrderData(it.data)
            }, { err ->
                if (page == 1) {
                    statusView.showError()
                } else {
                    orderAdapter.loadMoreFail()
                }
                CommonUtils.toast(this, err.message)
            })
    }

    private fun setOrderData(data: MutableList<OrderEntity.DataBean>) {
        page++
        orderAdapter.addData(data)
        // orderList is read after addData, so the empty state appears only when nothing at all has
        // been loaded. Otherwise a full page of 15 keeps paging, and a page of 7, for example,
        // ends it.
        when {
            orderList.size == 0 -> {
                statusView.showEmpty()
            }

            // a page shorter than 15 items is the last one
            data.size < 15 -> {
                orderAdapter.loadMoreEnd()
            }
            else -> orderAdapter.loadMoreComplete()
        }
    }

    private fun listener() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun orderListRefresh(event: OrderListRefreshEvent) {
        showLoading()
        // Resetting to 1 makes getOrderList show the loading state and clear the old rows when the
        // response arrives.
        page = 1
        getOrderList()
    }

}
