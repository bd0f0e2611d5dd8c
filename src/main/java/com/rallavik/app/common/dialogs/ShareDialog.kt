/*
 * Builds a full-width bottom sheet and wires four share rows through onItem plus a cancel row that
 * only closes it. The listener is looked up when a row is tapped, not when it is wired, so
 * setOnItemClickListener can be called before or after construction, as long as it happens before
 * the tap.
 */
package com.rallavik.app.common.dialogs

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.rallavik.app.common.R

/**
 * A bottom sheet with four share targets (QQ, WeChat, WeChat Moments, QQ Zone) and a cancel
 * button. A tap on a target closes the dialog and calls the matching method of the listener.
 */
class ShareDialog(activity: Activity) : Dialog(activity) {

    interface IClickListener {
        fun onClickQQ()
        fun onClickWechat()
        fun onClickWechatCircle()
        fun onClickQQSpace()
    }

    private var itemClickListener: IClickListener? = null

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_share)
        window?.let { w ->
            w.setBackgroundDrawable(ColorDrawable(0))
            w.setWindowAnimations(R.style.Animation_Design_BottomSheetDialog)
            val params = w.attributes
            params.gravity = Gravity.BOTTOM
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            w.attributes = params
        }
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        onItem(R.id.tvShareQQ) { it.onClickQQ() }
        onItem(R.id.tvShareWechat) { it.onClickWechat() }
        onItem(R.id.tvShareWechatCircle) { it.onClickWechatCircle() }
        onItem(R.id.tvShareQQSpace) { it.onClickQQSpace() }
        findViewById<View>(R.id.tvShareCancel)!!.setOnClickListener { dismiss() }
    }

    /**
     * Passing null clears the listener, after which taps on the targets only close the sheet.
     */
    fun setOnItemClickListener(listener: IClickListener?) {
        itemClickListener = listener
    }

    /**
     * Each row first closes the dialog and then calls the action with the listener. When no
     * listener is set, let is skipped and nothing else happens.
     */
    private fun onItem(id: Int, action: (IClickListener) -> Unit) {
        findViewById<View>(id)!!.setOnClickListener {
            dismiss()
            itemClickListener?.let(action)
        }
    }
}
