/*
 * Shows a single-choice list of DirBean entries in a popup with a fixed maximum height that slides
 * down when shown. Row taps are not acted on here; they are only passed on as a position to the
 * IOnItemClickListener set through setOnItemClickListener. The highlighted row changes only
 * through setPopupSelectPosition, so marking a tapped row takes a separate call.
 */
package com.rallavik.app.main.view.dialog

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.animation.Animation

import com.rallavik.app.main.R
import com.rallavik.app.main.adapter.PopupSelectAdapter
import com.rallavik.app.main.entity.DirBean

import razerdp.basepopup.BasePopupWindow
import razerdp.util.SimpleAnimationUtils

class SelectPopup(context: Context, selectData: ArrayList<DirBean>) :
    BasePopupWindow(context) {
    private lateinit var rcProvince: RecyclerView
    private lateinit var selectAdapter: PopupSelectAdapter
    private var listener: IOnItemClickListener? = null


    override fun onCreateContentView(): View {
        val view = createPopupById(R.layout.popup_province_area)
        rcProvince = view.findViewById(R.id.rc_popup_province)
        return view
    }

    init {
        // Needs rcProvince to have been assigned by onCreateContentView before this block runs, or
        // the lateinit read throws.
        setMaxHeight(context.resources.getDimensionPixelSize(R.dimen.qb_px_300))
        rcProvince.layoutManager = LinearLayoutManager(context)
        selectAdapter = PopupSelectAdapter(selectData)
        rcProvince.adapter = selectAdapter
        selectAdapter.setOnItemClickListener { _, _, i ->
            listener?.onItemClick(i)
        }
    }

    fun setPopupSelectPosition(position: Int) {
        selectAdapter.setSelectPosition(position)
        // Redraws every row, because both the previously selected row and the new one have to
        // change.
        selectAdapter.notifyDataSetChanged()
    }

    override fun onCreateShowAnimation(): Animation {
        return SimpleAnimationUtils.getTranslateVerticalAnimation(-1f, 0f, 200)
    }

    fun setOnItemClickListener(clickListener: IOnItemClickListener) {
        this.listener = clickListener
    }

    interface IOnItemClickListener {
        fun onItemClick(position: Int)
    }

    companion object {
        /**
         * 选择省份
         */
        val SELECT_PROVINCE = 0x01

        /**
         * 选择首选科目
         */
        val SELECT_SUBJECT = 0x02

    }
}
