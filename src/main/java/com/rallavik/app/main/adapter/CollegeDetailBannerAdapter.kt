/*
 * Binds banner items that are either pictures or videos into one row layout, switching between an
 * image view and a video player for each item.
 */
package com.rallavik.app.main.adapter

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.common.utils.GlideUtil
import com.rallavik.app.main.R
import com.rallavik.app.main.entity.CollegeDetailBanner
import com.rallavik.app.main.manager.CustomVideoPlayerManager
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

class CollegeDetailBannerAdapter(val data: ArrayList<CollegeDetailBanner.DataBean>) :
        BaseQuickAdapter<CollegeDetailBanner.DataBean, BaseViewHolder>(R.layout.item_recycler_banner, data) {

    val TAG = "CollegeDetailBannerAdapter"

    /**
     * setGone shows the view when its flag is true and hides it when false, so each branch leaves
     * exactly one of image and player visible; a type other than "picture" or "video" changes
     * nothing, and a recycled row keeps its old state.
     */
    override fun convert(helper: BaseViewHolder, item: CollegeDetailBanner.DataBean) {
        val videoPlayer = helper.getView<StandardGSYVideoPlayer>(R.id.player_rc_banner)
        when (item.type) {
            "picture" -> {
                helper.setGone(R.id.iv_rc_banner_img, true)
                videoPlayer.visibility = View.GONE

                GlideUtil.loadImageCenterCrop(mContext, item.url, helper.getView(R.id.iv_rc_banner_img))
            }
            "video" -> {
                helper.setGone(R.id.iv_rc_banner_img, false)
                videoPlayer.visibility = View.VISIBLE
                CustomVideoPlayerManager(mContext, videoPlayer).setVideoPlayerUpLazy(
                        item.url, item.name
                )
                // Tags the player and records its row position so the player can be matched back
                // to this list row.
                videoPlayer.tag = TAG
                videoPlayer.playPosition = helper.adapterPosition
            }
        }
    }


}
