/*
 * Binds each course review row with the reviewer's name, circular avatar, creation time and text.
 * A reply block is shown only when the review has a reply.
 */
package com.rallavik.app.train.adapter

import android.view.View
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.common.entity.CourseEvaluateBean
import com.rallavik.app.common.utils.GlideUtil
import com.rallavik.app.train.R

class CourseEvaluateAdapter(data: ArrayList<CourseEvaluateBean>) :
    BaseQuickAdapter<CourseEvaluateBean, BaseViewHolder>(R.layout.item_course_evaluate, data) {
    override fun convert(helper: BaseViewHolder, item: CourseEvaluateBean) {
        helper.setText(R.id.tv_course_evaluate_name, item.user.name)
            .setText(R.id.tv_course_evaluate_time, item.created_at)
            .setText(R.id.tv_course_evaluate_content, item.content)
        GlideUtil.loadCircleImage(mContext,item.user.avatar, helper.getView(R.id.iv_course_evaluate_head))
        val view = helper.getView<LinearLayout>(R.id.ll_course_evaluate_reply)
        // Both null and an empty reply hide the block. Rows are recycled, so the else branch has
        // to set VISIBLE again, or a reused row would stay hidden.
        if (item.reply.isNullOrEmpty()) {
            view.visibility = View.GONE
        } else {
            view.visibility = View.VISIBLE
            helper.setText(R.id.tv_course_evaluate_reply, item.reply)
        }
    }
}
