package com.rallavik.app.common.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.rallavik.app.common.R

/**
 * A centred confirmation dialog: [message] with a cancel and an OK button. Cancel only closes
 * it; OK closes it and calls the listener set with [setOnOKClickListener].
 */
class CancelOrOkDialog(ctx: Context?, message: String?) : Dialog(ctx!!) {

    /**
     * A fun interface, so Kotlin callers can pass a lambda.
     */
    fun interface IClickListener {
        fun onOkClickListener()
    }

    private var okClickListener: IClickListener? = null

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_cancel_or_ok)
        window?.let { w ->
            w.setBackgroundDrawable(ColorDrawable(0))
            val params = w.attributes
            // The dialog is 80% of the screen width. A 1080 px wide screen gives 864 px.
            params.width = (context.resources.displayMetrics.widthPixels * 0.8f).toInt()
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            w.attributes = params
        }
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        // A null message shows as empty text.
        findViewById<TextView>(R.id.tvCancelOrOkMessage)!!.text = message ?: ""
        findViewById<TextView>(R.id.tvCancelOrOkCancel)!!.setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tvCancelOrOkOk)!!.setOnClickListener {
            // The dialog closes first, then the listener runs. With no listener, OK is a plain
            // close.
            dismiss()
            okClickListener?.onOkClickListener()
        }
    }

    /** Sets what OK does; returns this dialog so show() can follow. */
    fun setOnOKClickListener(listener: IClickListener?): CancelOrOkDialog {
        okClickListener = listener
        return this
    }
}
