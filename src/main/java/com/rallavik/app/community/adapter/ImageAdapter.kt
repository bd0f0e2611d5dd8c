/*
 * Shows one image per string item by handing the string to GlideUtil.loadImage. PostAdapter uses
 * it for a post's image grid and forwards its item clicks with the tapped index.
 */
package com.rallavik.app.community.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.common.utils.GlideUtil
import com.rallavik.app.community.R

class ImageAdapter(data: List<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_image, data) {
    override fun convert(helper: BaseViewHolder, item: String) {
        val ivImage = helper.getView<ImageView>(R.id.imageView)
        GlideUtil.loadImage(mContext, item, ivImage)
    }
}
