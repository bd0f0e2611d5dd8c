/*
 * Binds each evaluation row: the reviewer's name, the comment time and the content text. The
 * reviewer's avatar is loaded as a circle through GlideUtil.
 */
package com.rallavik.app.main.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.common.utils.GlideUtil
import com.rallavik.app.main.R
import com.rallavik.app.main.entity.EvaluateBean

class SpecialistEvaluateAdapter(val data: ArrayList<EvaluateBean>) :
    BaseQuickAdapter<EvaluateBean, BaseViewHolder>(R.layout.item_specialist_evaluate, data) {

    override fun convert(helper: BaseViewHolder, item: EvaluateBean) {
        helper.setText(R.id.tv_specialist_evaluate_name, item.user_name)
            .setText(R.id.tv_specialist_evaluate_time, item.comment_at)
            .setText(R.id.tv_specialist_evaluate_content, item.content)

        // The avatar is cropped to a circle, unlike the center-cropped images in the other
        // adapters.
        GlideUtil.loadCircleImage(
            mContext, item.user_avatar,
            helper.getView<ImageView>(R.id.iv_specialist_evaluate_head)
        )
    }

}
