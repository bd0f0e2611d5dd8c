/*
 * Lists catalog video titles and highlights at most one selected entry with a red background and
 * white text, leaving the rest gray with dark text. setSelectPosition toggles the selection and
 * redraws every row. isHiddenPlayer reports whether nothing is selected.
 */
package com.rallavik.app.train.adapter

import android.support.v4.content.ContextCompat
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.common.entity.VideoBean
import com.rallavik.app.train.R

class CourseCatalogAdapter(data: ArrayList<VideoBean>) :
    BaseQuickAdapter<VideoBean, BaseViewHolder>(R.layout.item_course_catalog, data) {
    /**
     * -1 means no selection, since no bound row has that adapter position.
     */
    private var selectPosition = -1

    override fun convert(helper: BaseViewHolder, item: VideoBean) {
        val view = helper.getView<TextView>(R.id.tv_course_catalog_title)
        view.text = item.title
        if (selectPosition == helper.adapterPosition) {
            view.setBackgroundResource(R.drawable.bg_red_corner_5_shape)
            view.setTextColor(ContextCompat.getColor(mContext, R.color.white))
        } else {
            view.setBackgroundResource(R.drawable.bg_gray_corner_5_shape)
            view.setTextColor(ContextCompat.getColor(mContext, R.color.color_333333))
        }
    }

    fun setSelectPosition(position: Int) {
        // Picking the already selected position clears it, so selecting 2 twice goes from 2 back
        // to -1 and isHiddenPlayer then returns true.
        if (position == selectPosition) {
            selectPosition = -1
        } else {
            this.selectPosition = position
        }
        notifyDataSetChanged()
    }

    fun isHiddenPlayer(): Boolean {
        return selectPosition == -1
    }
}
