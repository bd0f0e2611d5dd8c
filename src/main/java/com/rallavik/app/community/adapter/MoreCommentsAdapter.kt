/*
 * Lists all replies of one comment in the expanded reply view, with nickname, text and a delete
 * button for the user's own replies. Replies to the top comment show plain text, and replies to
 * another reply are prefixed with the addressee.
 */
package com.rallavik.app.community.adapter

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.common.entity.community.CommentBean
import com.rallavik.app.common.utils.UserUtils
import com.rallavik.app.community.R

/**
 * 帖子详情 —— 更多回复列表
 *
 *
 */
class MoreCommentsAdapter(data: List<CommentBean>) :
    BaseQuickAdapter<CommentBean, BaseViewHolder>(R.layout.item_more_comments, data) {

    override fun convert(helper: BaseViewHolder, item: CommentBean) {
        helper.setText(R.id.tvUserNick, item.user_name)
            .setText(R.id.tvContent, item.content)

        val tvContent = helper.getView<TextView>(R.id.tvContent)
        val description = "回复  " + item.to_user_name + ":  " + item.content
        // For to_user_name Bo the text reads as the label, two spaces, Bo, a colon and the
        // content. The span from 3 to 6 colors the second space and Bo, ending before the colon.
        if (item.parent_id == item.top_id) {
            tvContent.text = item.content
        } else {
            val builder = SpannableStringBuilder(description)
            builder.setSpan(
                ForegroundColorSpan(mContext.resources.getColor(R.color.color_FF6A53)),
                3,
                item.to_user_name.length + 4,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            tvContent.text = builder
        }

        val tvDel = helper.getView<TextView>(R.id.tvDel)
        // Delete shows only when the signed-in user's id as a string equals user_id, and its tap
        // reaches the host as a child click.
        if (UserUtils.getUserInfo().userId.toString() == item.user_id) {
            tvDel.visibility = View.VISIBLE
        } else {
            tvDel.visibility = View.GONE
        }

        helper.addOnClickListener(R.id.tvDel)

    }
}
