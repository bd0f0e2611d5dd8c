/*
 * Binds each top-level comment of a post into a row with author, floor label, text, reply count
 * and up to two nested replies. Each bind builds a fresh CommentReplyAdapter over at most two
 * entries of item.comments, passing the comment id so replies made straight to it drop the
 * addressee. Taps on the reply area, avatar, name, reply count, content and delete are registered
 * as child clicks, so the host screen handles them through the base adapter's child-click
 * listener.
 */
package com.rallavik.app.community.adapter

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.common.entity.community.CommentBean
import com.rallavik.app.common.utils.GlideUtil
import com.rallavik.app.common.utils.UserUtils
import com.rallavik.app.community.R

/**
 * 帖子详情 —— 评论列表
 *
 *
 */
class CommentAdapter(data: ArrayList<CommentBean>) :
    BaseQuickAdapter<CommentBean, BaseViewHolder>(R.layout.item_post_comment, data) {

    interface ItemCommentReplyClick {
        fun onReplyClick(position: Int, subPosition: Int)
    }

    private var itemListener: ItemCommentReplyClick? = null
    fun setItemCommentReplyClickListener(listener: ItemCommentReplyClick) {
        this.itemListener = listener
    }

    override fun convert(helper: BaseViewHolder, item: CommentBean) {
        val rvReply = helper.getView<RecyclerView>(R.id.rvReply)
        val tvMoreComment = helper.getView<TextView>(R.id.tvMoreComment)
        val clReply = helper.getView<ConstraintLayout>(R.id.clReply)
        val tvDel = helper.getView<TextView>(R.id.tvDel)
        tvMoreComment.text = Html.fromHtml("<u>" + "查看全部评论" + "<u/>")

        val list = ArrayList<CommentBean>()
        // Null or empty comments hide the reply block. More than two show the first two plus the
        // underlined link, so five replies show two and the link. One or two replies show all of
        // them without the link.
        if (item.comments == null || item.comments.size == 0) {
            clReply.visibility = View.GONE
        } else if (item.comments.size > 2) {
            clReply.visibility = View.VISIBLE
            list.addAll(item.comments!!.subList(0, 2))
            tvMoreComment.visibility = View.VISIBLE
        } else {
            clReply.visibility = View.VISIBLE
            list.addAll(item.comments!!)
            tvMoreComment.visibility = View.GONE
        }

        val replyAdapter = CommentReplyAdapter(list, item.id)
        rvReply.layoutManager = LinearLayoutManager(mContext)
        rvReply.adapter = replyAdapter
        // Delete appears only when the signed-in user's id, as a string, equals the comment's
        // user_id.
        if (UserUtils.getUserInfo().userId.toString() == item.user_id) {
            tvDel.visibility = View.VISIBLE
        } else {
            tvDel.visibility = View.GONE
        }

        val ivAvatar = helper.getView<ImageView>(R.id.ivAvatar)
        GlideUtil.loadCircleImage(mContext, item.user_info.avatar, ivAvatar)

        // The floor label is the 1-based adapter position, so the first row reads 1. The reply
        // count is the full size of comments, not the two shown.
        helper.setText(R.id.tvName, item.user_info.name)
            .setText(R.id.tvTime, (helper.adapterPosition + 1).toString() + "楼 " + item.created_at)
            .setText(R.id.tvReplyCount, (item.comments?.size ?: 0).toString())
            .setText(R.id.tvContent, item.content)

        helper.addOnClickListener(R.id.viewReply)
            .addOnClickListener(R.id.ivAvatar)
            .addOnClickListener(R.id.tvName)
            .addOnClickListener(R.id.tvReplyCount)
            .addOnClickListener(R.id.tvContent)
            .addOnClickListener(R.id.tvDel)
    }
}
