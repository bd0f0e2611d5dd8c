/*
 * Binds post rows with author avatar and name, time, text, comment count, an image grid and a
 * delete button for the author. Avatar and name taps open UserCenterActivity directly with the
 * author's profile fields. Image taps go out through IImageClickListener as row position and image
 * index, and delete goes through the base adapter's child-click listener.
 */
package com.rallavik.app.community.adapter

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.common.entity.community.PostBean
import com.rallavik.app.common.utils.GlideUtil
import com.rallavik.app.common.utils.UserUtils
import com.rallavik.app.community.R
import com.rallavik.app.community.activity.UserCenterActivity

/**
 * 帖子列表
 *
 *
 */
class PostAdapter(data: ArrayList<PostBean>) :
    BaseQuickAdapter<PostBean, BaseViewHolder>(R.layout.item_post, data) {

    interface IImageClickListener {
        fun onItemClick(position: Int, subPosition: Int)
    }

    /**
     * Set by setOnImageClickListener; while it is null, image taps do nothing.
     */
    private var listener: IImageClickListener? = null
    fun setOnImageClickListener(listener: IImageClickListener) {
        this.listener = listener
    }

    override fun convert(helper: BaseViewHolder, item: PostBean) {
        val ivAvatar = helper.getView<ImageView>(R.id.ivAvatar)
        val tvName = helper.getView<TextView>(R.id.tvName)
        val rcImage = helper.getView<RecyclerView>(R.id.rcPostImage)
        val tvDel = helper.getView<TextView>(R.id.tvDel)

        // Delete is shown only when the signed-in user's userId equals the post's user_id.
        if (UserUtils.getUserInfo().userId == item.user_id) {
            tvDel.visibility = View.VISIBLE
        } else {
            tvDel.visibility = View.GONE
        }
        //点击头像 及用户名 跳转用户中心
        ivAvatar.setOnClickListener {
            UserCenterActivity.start(mContext, item.user_info.userId.toString(), item.user_info.name, item.user_info.avatar,
                    item.user_info.sex, item.user_info.tags, item.user_info.highschool)
        }
        tvName.setOnClickListener {
            UserCenterActivity.start(mContext, item.user_info.userId.toString(), item.user_info.name, item.user_info.avatar,
                    item.user_info.sex, item.user_info.tags, item.user_info.highschool)
        }

        GlideUtil.loadCircleImage(mContext, item.user_info.avatar, ivAvatar)
        tvName.text = item.user_info.name
        helper.setText(R.id.tvTime, item.created_at)
            .setText(R.id.tvContent, item.content)
            .setText(R.id.tvReplyCount, item.comment_count.toString())

        // The image grid is hidden when img is null or empty.
        if (item.img != null && item.img!!.isNotEmpty()) {
            rcImage.visibility = View.VISIBLE

            // The column count equals the image count up to three. Two images give two columns,
            // and five give three columns wrapping into two rows.
            var spanCount = 3
            spanCount = if (item.img!!.size <= 3) item.img!!.size else spanCount
            rcImage.layoutManager = GridLayoutManager(mContext, spanCount)

            val adapter = ImageAdapter(item.img)
            rcImage.adapter = adapter

            // helper.adapterPosition is read at tap time, not bind time, so the reported row stays
            // right after rows above it change.
            adapter.setOnItemClickListener { _, _, position ->
                listener?.onItemClick(helper.adapterPosition, position)
            }
        } else {
            rcImage.visibility = View.GONE
        }

        helper.addOnClickListener(R.id.tvDel)
    }
}
