/*
 * Binds enrollment records to a three-column table row showing specialty, selection requirement
 * and enrollment, with rows shaded in alternating colors.
 */
package com.rallavik.app.main.adapter

import android.support.v4.content.ContextCompat
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.main.R
import com.rallavik.app.main.entity.v2.EnrollmentBean

class MajorScoreLineAdapter(data: List<EnrollmentBean>) :
    BaseQuickAdapter<EnrollmentBean, BaseViewHolder>(R.layout.item_score_line_info, data) {


    override fun convert(helper: BaseViewHolder, item: EnrollmentBean) {
        // A null field shows "--" instead of an empty cell.
        helper.setText(R.id.tv1, item.specialty ?: "--")
            .setText(R.id.tv2, item.selection_requirement ?: "--")
            .setText(R.id.tv3, item.enrollment ?: "--")
        val llParent = helper.getView<LinearLayout>(R.id.llParent)
        // Even positions (0, 2, ...) get color_FED9D5 and odd ones get color_FFEBE9. The color is
        // set on every bind so recycled rows take the right shade.
        if (helper.adapterPosition % 2 == 0) {
            llParent.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_FED9D5))
        } else {
            llParent.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_FFEBE9))
        }
    }
}
