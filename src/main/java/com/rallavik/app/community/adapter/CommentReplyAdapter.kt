/*
 * Renders the nested replies under a top comment, one colored text line each. parentId holds the
 * top comment's id. A reply whose parent_id matches it reads as name, full-width colon and
 * content, while any other reply also names its addressee.
 */
package com.rallavik.app.community.adapter

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.common.entity.community.CommentBean
import com.rallavik.app.community.R

class CommentReplyAdapter(data: List<CommentBean>) :
    BaseQuickAdapter<CommentBean, BaseViewHolder>(R.layout.item_comment_reply, data) {

    private var parentId = ""

    constructor(data: List<CommentBean>, parentId: String) : this(data) {
        this.parentId = parentId
    }

    override fun convert(helper: BaseViewHolder, item: CommentBean) {
        val tvContent = helper.getView<TextView>(R.id.tvContent)
        val description =
            item.user_name + "：回复  " + item.to_user_name + ":  " + item.content
        // 如果两方相同，则不包含“：回复 xxx”
        val content: CharSequence = if (item.parent_id == parentId) {
            item.user_name + "：" + item.content
        } else description

        val builder = SpannableStringBuilder(content)
        // 高亮评论者昵称
        builder.setSpan(
            ForegroundColorSpan(mContext.resources.getColor(R.color.color_FF6A53)),
            0,
            item.user_name.length + 1,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // 如果两方不同，则包含“：回复 xxx”
        if (item.parent_id != parentId) {
            // The addressee starts after the name, the full-width colon, the two-character label
            // and two spaces, so at user_name.length + 5. The end adds one more to take in the
            // following colon. For example, Ann replying to Bo with hi gives spans 0..4 over Ann
            // and its colon and 8..11 over Bo and its colon.
            builder.setSpan(
                ForegroundColorSpan(mContext.resources.getColor(R.color.color_FF6A53)),
                item.user_name.length + 5,
                item.user_name.length + 6 + item.to_user_name.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        tvContent.text = builder

    }
}
