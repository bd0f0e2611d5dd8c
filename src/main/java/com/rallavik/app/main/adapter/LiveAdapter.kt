/*
 * Binds live-session rows: a status badge and time color chosen from the item's status, then the
 * cover image, title, description and start time.
 */
package com.rallavik.app.main.adapter

import android.support.v4.content.ContextCompat
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.common.entity.LiveEntity
import com.rallavik.app.common.utils.GlideUtil
import com.rallavik.app.main.R
import com.rallavik.app.main.view.fragment.LiveFragment

class LiveAdapter(val data: ArrayList<LiveEntity.DataBean>) :
        BaseQuickAdapter<LiveEntity.DataBean, BaseViewHolder>(R.layout.item_live_list, data) {

    private var liveStatus = 0

    companion object {
        const val COLLECT_TYPE = 0
    }

    override fun convert(helper: BaseViewHolder, item: LiveEntity.DataBean) {
        val livePic = helper.getView<ImageView>(R.id.iv_live_img)
        // statusX is compared with the three constants on LiveFragment; the now and coming states
        // share color_FF6A53 for the time while finish uses color_888888. Any other status changes
        // neither badge nor color, so a recycled row keeps the previous item's.
        when (item.statusX) {
            LiveFragment.live_now -> {
                helper.setImageResource(R.id.iv_live_status,R.mipmap.img_live_now)
                helper.setTextColor(R.id.tv_live_time,
                        ContextCompat.getColor(mContext, R.color.color_FF6A53))
            }
            LiveFragment.live_coming -> {
                helper.setImageResource(R.id.iv_live_status,R.mipmap.img_live_coming)
                helper.setTextColor(R.id.tv_live_time,
                        ContextCompat.getColor(mContext, R.color.color_FF6A53))
            }
            LiveFragment.live_finish -> {
                helper.setImageResource(R.id.iv_live_status,R.mipmap.img_live_finish)
                helper.setTextColor(R.id.tv_live_time,
                        ContextCompat.getColor(mContext, R.color.color_888888))
            }
        }
        // The image and texts are set after the status branch for every item, whichever status
        // matched.
        GlideUtil.loadImageCenterCrop(mContext, item.img, livePic)
        helper.setText(R.id.tv_live_title, item.title)
                .setText(R.id.tv_live_content, item.desc)
                .setText(R.id.tv_live_time, item.start_time)
    }


}
