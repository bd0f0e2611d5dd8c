/*
 * Shows one order's details and lets the user submit a text evaluation for it from a bottom
 * dialog. The order arrives as a sticky OrderInfoEvent, whose handler fills the views, keeps the
 * order id and wires the study and evaluate buttons. initView builds the input dialog once, and
 * the evaluate button only shows it. The send button checks the text and calls
 * commitOrderEvaluate, which posts the id and content. On success the evaluate button is hidden
 * and an OrderListRefreshEvent is posted so the order list reloads from its first page; the dialog
 * is then cleared and closed.
 */
package com.rallavik.app.usercenter.activity

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.rallavik.app.common.base.BaseActivity
import com.rallavik.app.common.network.RetrofitHelper
import com.rallavik.app.common.network.RxGlobalErrorUtils
import com.rallavik.app.common.router.RouterService
import com.rallavik.app.common.utils.CommonUtils
import com.rallavik.app.common.utils.GlideUtil
import com.rallavik.app.common.widget.MyToolBar
import com.rallavik.app.usercenter.R
import com.rallavik.app.usercenter.event.OrderListRefreshEvent
import com.rallavik.app.usercenter.event.UserEvent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class OrderDetailActivity : BaseActivity() {
    companion object {
        fun start(context: Context) {
            context.startActivity<OrderDetailActivity>(
            )
        }
    } override fun setLayoutId(): Int = R.layout.activity_order_detail

    override fun initView(savedInstanceState: Bundle?) {
        val toolbar = findViewById<MyToolBar>(R.id.toolbar)
        toolbar.ivBack.setOnClickListener {
            finish()
        }
        createInputDialog()
    }

    /**
     * Stays 0 until getOrderInfo runs; commitOrderEvaluate sends whatever value it holds at that
     * moment.
     */
    private var orderId = 0
    private val TAG="OrderDetailActivity"
    /**
     * Sticky delivery hands over the event that was posted before this screen started.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun getOrderInfo(event: UserEvent.OrderInfoEvent) {
        val orderData = event.dataBean
        orderId = orderData.id

        GlideUtil.loadImage(
            this,
            orderData.course.video_img,
            findViewById<ImageView>(R.id.ivOrder)
        )
        findViewById<TextView>(R.id.tvTitle).text = orderData.course.title
        findViewById<TextView>(R.id.tvDescription).text = orderData.course.desc
        findViewById<TextView>(R.id.tvPrice).text =
            orderData.course.price

        findViewById<TextView>(R.id.tvOriginalPrice).text =
            "￥" + orderData.amount
        findViewById<TextView>(R.id.tvFinalPrice).text =
            "￥" + orderData.pay_amount
        // The discount shown is the difference of the two amounts. For example, amount 100 and
        // pay_amount 80 display as ￥20.
        findViewById<TextView>(R.id.tvFavourable).text =
            "￥" + (orderData.amount - orderData.pay_amount)
        findViewById<TextView>(R.id.tvOrderNumber).text =
            orderData.out_trade_no.toString()
        findViewById<TextView>(R.id.tvCreateDate).text =
            orderData.created_at
        // without a pay time, the creation time is shown instead
        findViewById<TextView>(R.id.tvPayDate).text =
            if (orderData.pay_time.isNullOrEmpty()) orderData.created_at else orderData.pay_time
        // The study button appears only when statusX is 1.
        findViewById<TextView>(R.id.btnStudy).visibility = if (orderData.statusX == 1 ) View.VISIBLE else View.GONE
        // INVISIBLE rather than GONE, so an already commented order keeps the button's space in
        // the layout but hides it.
        findViewById<TextView>(R.id.btn_order_detail_to_evaluate).visibility=if (orderData.isCommented) View.INVISIBLE else View.VISIBLE
        findViewById<TextView>(R.id.btnStudy).setOnClickListener {
            RouterService.trainRouter.startCourseDetailActivity(this, orderData.course_id)
        }

        // The dialog is built in initView, so it normally exists by now. The isShowing check keeps
        // a repeated tap from showing it a second time.
        findViewById<TextView>(R.id.btn_order_detail_to_evaluate).setOnClickListener {
            bottomInputDialog?.let { dialog->
                if (!dialog.isShowing) dialog.show()
            }
        }
    }

    /**
     * Created once by createInputDialog and reused for every evaluation. The send callback clears
     * its text, so a later opening starts empty.
     */
    internal var bottomInputDialog: Dialog? = null

    private fun createInputDialog() {
        bottomInputDialog = Dialog(this)

        val contentView =
            LayoutInflater.from(this).inflate(R.layout.dialog_order_evaluate_input, null)
        bottomInputDialog!!.setContentView(contentView)
        bottomInputDialog!!.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Touching outside does not close the dialog, so the cancel icon is the on-screen way to
        // close it.
        bottomInputDialog!!.setCanceledOnTouchOutside(false)

        // The window attributes are read, changed and assigned back. They set full width, a fixed
        // height from a dimension resource, and a position pinned to the bottom with the bottom
        // animation style.
        val dialogWindow = bottomInputDialog!!.window
        val lp = dialogWindow!!.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = resources.getDimensionPixelSize(R.dimen.qb_px_113)
        lp.gravity = Gravity.BOTTOM
        lp.windowAnimations = R.style.AnimBottom
        bottomInputDialog!!.window!!.attributes = lp

        val etInput = contentView.findViewById<EditText>(R.id.et_input_comment)
        val etInputContainer = contentView.findViewById<LinearLayout>(R.id.ll_input_comment)
        etInputContainer.setOnClickListener {
            CommonUtils.showSoftInput(etInput, this)
        }

        // The keyboard is raised each time the dialog appears. Tapping the container raises it
        // again after it has been dismissed.
        bottomInputDialog!!.setOnShowListener {
            CommonUtils.showSoftInput(etInput, this)
        }
        contentView.findViewById<ImageView>(R.id.iv_cancel).setOnClickListener {
            if (!bottomInputDialog!!.isShowing) return@setOnClickListener
            CommonUtils.hideSoftInput(etInput, this)
            bottomInputDialog!!.dismiss()
        }
        contentView.findViewById<TextView>(R.id.tv_send).setOnClickListener {
            // Input that is empty after trimming only shows a toast and keeps the dialog open.
            if (etInput.text.trim().isEmpty()) {
                CommonUtils.toast(this, "请输入评价内容")
                return@setOnClickListener
            }
            CommonUtils.hideSoftInput(etInput, this)
            // The trimmed text is sent. The callback runs only on success, so after a failure the
            // typed text stays for another try.
            commitOrderEvaluate(etInput.text.trim().toString()) {
                etInput.setText("")
                bottomInputDialog!!.dismiss()
            }

        }
    }

    /**
     * Builds a form map of order_id and content and sends it. Loading is shown first and hidden in
     * doFinally whether the request succeeds or fails. On success, success runs last, after the
     * toast, the button hiding and the refresh event.
     */
    internal fun commitOrderEvaluate(content: String, success: () -> Unit) {
        showLoading()
        val param = HashMap<String, String>().apply {
            this["order_id"] = orderId.toString()
            this["content"] = content
        }
        RetrofitHelper.getUserCenterApi().commitOrderEvaluate(param).subscribeOn(Schedulers.io())
            .compose(bindToLifecycle())
            .compose(RxGlobalErrorUtils.handleGlobalError(this))
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                hideLoading()
            }
            .subscribe({
                CommonUtils.toast(this, "评价成功")
                findViewById<TextView>(R.id.btn_order_detail_to_evaluate).visibility = View.INVISIBLE
                // OrderActivity handles this event by resetting to page 1 and fetching its list
                // again.
                EventBus.getDefault().post(OrderListRefreshEvent())
                success()
            }, { })

    }

}
