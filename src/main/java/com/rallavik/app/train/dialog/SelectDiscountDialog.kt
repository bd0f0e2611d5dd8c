/*
 * Shows a bottom-anchored, full-width dialog that lists coupons in a RecyclerView, with a footer
 * row for choosing no discount. Tapping a coupon or the footer updates the adapter's selected
 * position and reports the choice to the registered IItemClickListener. Paging works in a loop:
 * the adapter asks the listener to loadMore, and the caller sends back the result through
 * setCouponData or setCouponListLoadMoreFail.
 */
package com.rallavik.app.train.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.CheckBox

import com.chad.library.adapter.base.BaseQuickAdapter
import com.rallavik.app.common.entity.CouponsBean
import com.rallavik.app.train.R
import com.rallavik.app.train.adapter.SelectDiscountAdapter

/**

 * desc：选择优惠券弹窗

 */
class SelectDiscountDialog(context: Context) : Dialog(context) {

    private val couponList: ArrayList<CouponsBean> = ArrayList()

    private var itemListener: IItemClickListener? = null
    /**
     * The adapter wraps couponList, so couponList must be declared first; otherwise it would still
     * be null when the adapter is built.
     */
    private val couponAdapter = SelectDiscountAdapter(couponList)

    init {

        setContentView(R.layout.dialog_pay_select_coupon)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window!!.setWindowAnimations(R.style.AnimBottom)
        val wl = window!!.attributes
        wl.dimAmount = 0.5f
        wl.gravity = Gravity.BOTTOM
        wl.width = WindowManager.LayoutParams.MATCH_PARENT
        // The attributes are assigned back to the window so the dim, gravity and width changes
        // take effect.
        window!!.attributes = wl


        setCancelable(true)

        val rcDialog = findViewById<RecyclerView>(R.id.rc_dialog)
        rcDialog.layoutManager = LinearLayoutManager(context)
        rcDialog.adapter = couponAdapter


        val footView = LayoutInflater.from(context).inflate(R.layout.item_dialog_select_discounts_footer, rcDialog, false)
        val cbFooter = footView.findViewById<CheckBox>(R.id.cb_no_discount)
        couponAdapter.setFooterView(footView)
        couponAdapter.setOnItemClickListener { _, _, position ->
            itemListener?.run {
                cbFooter.isChecked = false
                couponAdapter.setSelectPosition(position)
                itemClick(couponAdapter.data[position])
                dismiss()
            }
        }
        couponAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            itemListener?.loadMore()
        }, rcDialog)

        // Choosing no discount leaves the dialog open, while tapping a coupon closes it.
        footView.setOnClickListener {
            cbFooter.isChecked = true
            // Position -1 means no coupon row is selected.
            couponAdapter.setSelectPosition(-1)
            itemListener?.itemClickNoCoupon()
        }
    }

    fun setCouponData(couponList: List<CouponsBean>) {
        // Data is appended, so pages add up and nothing here clears earlier ones.
        couponAdapter.addData(couponList)
        // A page of 15 keeps paging on, so the next loadMore may return 0 items and end it; a page
        // of 14 ends it at once, and passing true hides the load-more view.
        if (couponList.size < 15) {
            couponAdapter.loadMoreEnd(true)
        } else {
            couponAdapter.loadMoreComplete()
        }
    }

    fun setCouponListLoadMoreFail() {
        couponAdapter.loadMoreFail()
    }

    fun setItemClickListener(listener: IItemClickListener) {
        this.itemListener = listener
    }

    interface IItemClickListener {
        fun loadMore()
        fun itemClick(couponBean: CouponsBean)
        fun itemClickNoCoupon()
    }

}
