/*
 * Renders a list of majors in which tapping a row expands its nested RecyclerView of child majors
 * and collapses the row that was open before. The shared openPosition decides, on every bind,
 * whether a row's child list is visible and which arrow it shows. Row clicks and child clicks are
 * forwarded to the IOnItemClickListener set through setOnItemClickListerer.
 */
package com.rallavik.app.main.adapter

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.common.entity.MajorBean
import com.rallavik.app.main.R
import com.rallavik.app.main.entity.MajorFilterEntity

/**
 * Expandable major list in which at most one row, tracked by openPosition, shows its nested child list
 * at a time.
 */
class MajorFilterAdapter(val data: ArrayList<MajorFilterEntity.MajorFilterBean>) :
    BaseQuickAdapter<MajorFilterEntity.MajorFilterBean, BaseViewHolder>(R.layout.item_major_lib, data) {


    private var clickListener: IOnItemClickListener?=null

    override fun convert(helper: BaseViewHolder, item: MajorFilterEntity.MajorFilterBean) {
        helper.setText(R.id.tv_major_name, item.name)
        val rcChild = helper.getView<RecyclerView>(R.id.rc_major_child)
        val arrowView = helper.getView<ImageView>(R.id.iv_major_arrow)
        // This is captured once per bind, and the child-click lambda below reports this value; the
        // row click reads adapterPosition afresh at click time.
        val position = helper.adapterPosition
        if(item.majorChild!= null){
            rcChild.layoutManager = LinearLayoutManager(mContext)
            rcChild.setHasFixedSize(true)
            // Both focus flags are turned off so the nested list does not take focus from the
            // outer list.
            rcChild.isFocusableInTouchMode = false
            rcChild.isFocusable =  false
            val list = ArrayList<MajorBean>()
            // A fresh copy is built on every bind, so the child adapter never holds the bean's own
            // majorChild list.
            list.addAll(item.majorChild)
            val childAdapter = MajorChildAdapter(list)
            rcChild.adapter = childAdapter
            // The child adapter's index i is passed as childPosition, next to the parent row's
            // bind-time position.
            childAdapter.setOnItemClickListener { adapter, view, i ->
                clickListener?.itemChildClick(position,i)
            }
        }
        if (openPosition == position) {
            rcChild.visibility = View.VISIBLE
            arrowView.setImageResource(R.mipmap.arrow_down)
        } else {
            rcChild.visibility = View.GONE
            arrowView.setImageResource(R.mipmap.arrow_right)
        }
        helper.itemView.setOnClickListener {
            // Tapping the open row collapses it. Tapping another row refreshes the old open row so
            // it redraws collapsed, then records the new row and reports it through itemClick.
            if (openPosition == helper.adapterPosition) {
                openPosition = -1
                notifyItemChanged(helper.adapterPosition)
            } else {
                // On the first open openPosition is -1, so this asks to refresh position -1.
                notifyItemChanged(openPosition)
                openPosition = helper.adapterPosition
                clickListener?.itemClick(helper.adapterPosition)
            }
        }
    }

    // Position of the expanded item, -1 when none is expanded
    private var openPosition = -1

    /**
     * This only clears the field and does not notify, so rows show collapsed only after they are
     * bound again.
     */
    fun resetOpenPosition(){
        openPosition = -1
    }

    interface IOnItemClickListener{
        fun itemClick(position: Int)
        /**
         * position is the parent row; childPosition is the index within that row's child list.
         */
        fun itemChildClick(position: Int,childPosition: Int)
    }

    fun setOnItemClickListerer(listener: IOnItemClickListener){
        this.clickListener = listener
    }
}
