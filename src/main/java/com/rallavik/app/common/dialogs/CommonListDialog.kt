/*
 * Shows a list of strings in a full-width dialog anchored to the bottom, with a dimmed backdrop
 * and a cancel button, and highlights one row. setData fills the inner ItemAdapter,
 * setSelectPosition moves the highlight, and setOnItemClickListener supplies the callback. A
 * tapped row reports its index, becomes the highlighted row and closes the dialog. The dialog and
 * its adapter share selectPosition, which convert reads each time it binds a row.
 */
package com.rallavik.app.common.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.common.R
import com.rallavik.app.common.widget.CustomDecoration

class CommonListDialog(mContext: Context) : Dialog(mContext) {

    private var mAdapter: ItemAdapter? = null

    private var onItemClickListener: ((Int) -> Unit)? = null

    private var selectPosition = 0

    init {
        setContentView(R.layout.dialog_common_list)
        // Replaces the window background with a fully transparent color.
        window!!.setBackgroundDrawable(ColorDrawable(0))
        window!!.setWindowAnimations(R.style.Animation_Design_BottomSheetDialog)
        val params = window!!.attributes
        params.dimAmount = 0.5f
        params.gravity = Gravity.BOTTOM
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        window!!.attributes = params
        // The title divider is looked up by resource name; when no view matches, the ?. call does
        // nothing.
        findViewById<View?>(context.resources.getIdentifier("android:id/titleDivider", null, null))?.setBackgroundColor(Color.TRANSPARENT)
        setCancelable(true)
        val data = ArrayList<String>()
        mAdapter = ItemAdapter(data)
        findViewById<RecyclerView>(R.id.rcDialogItem).run {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(CustomDecoration(context, LinearLayoutManager.VERTICAL, R.drawable.divider_rv_default, 0))
            adapter = mAdapter
        }
        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dismiss()
        }
        // Taps do nothing until setOnItemClickListener has been called. With a listener set, the
        // index is reported first, then the highlight moves there and the dialog closes.
        mAdapter?.setOnItemClickListener { _, _, position ->
            if (null != onItemClickListener) {
                onItemClickListener?.invoke(position)
                selectPosition = position
                mAdapter?.notifyDataSetChanged()
                dismiss()
            }
        }
    }

    /**
     * Refreshes only when the index changes. selectPosition starts at 0, so the first row is
     * highlighted until this is called.
     */
    fun setSelectPosition(position: Int) {
        if (position != selectPosition) {
            selectPosition = position
            mAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Replaces the old rows rather than adding to them: after ["X"], setData(["A","B"]) shows two
     * rows. selectPosition is left unchanged.
     */
    fun setData(data: List<String>) {
        mAdapter?.let { adapter ->
            if (adapter.data.isNotEmpty()) {
                adapter.data.clear()
                adapter.notifyDataSetChanged()
            }
            adapter.addData(data)
        }
    }

    fun setOnItemClickListener(onItemClickListener: (Int) -> Unit) {
        this.onItemClickListener = onItemClickListener
    }

    inner class ItemAdapter(data: MutableList<String>): BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_dialog_common, data) {

        override fun convert(helper: BaseViewHolder, item: String) {
            helper.let {
                it.getView<TextView>(R.id.tvDialogItem).let { textView ->
                    textView.text = item
                    // Only the row whose adapterPosition equals selectPosition gets the accent
                    // color.
                    if (selectPosition == it.adapterPosition) {
                        textView.setTextColor(ContextCompat.getColor(mContext, R.color.color_FF6A53))
                    } else {
                        textView.setTextColor(ContextCompat.getColor(mContext, R.color.color_333333))
                    }
                }
            }
        }

    }

}
