/*
 * Binds each upload image entry to a tile: a chosen image loads from its url and shows a delete
 * icon, while an entry flagged isShowAdd shows the add-image placeholder with the delete icon
 * hidden.
 */
package com.rallavik.app.common.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.common.R
import com.rallavik.app.common.entity.UploadImageEntity
import com.rallavik.app.common.utils.GlideUtil

class AddImageAdapter(val data: ArrayList<UploadImageEntity>) :
    BaseQuickAdapter<UploadImageEntity, BaseViewHolder>(R.layout.item_image, data) {


    override fun convert(helper: BaseViewHolder, item: UploadImageEntity) {
        val imageView = helper.getView<ImageView>(R.id.imageView)
        val imageDelete = helper.getView<ImageView>(R.id.ivDelete)
        if (!item.isShowAdd) {
            imageDelete.visibility = View.VISIBLE
            GlideUtil.loadImage(mContext, item.url, imageView)
        } else {
            imageDelete.visibility = View.GONE
            imageView.setImageResource(R.mipmap.image_add)
        }
        // Both views report clicks through the item-child click listener, so taps on the
        // placeholder tile are reported too, and the handler must tell entries apart by view id
        // and isShowAdd.
        helper.addOnClickListener(R.id.imageView)
        helper.addOnClickListener(R.id.ivDelete)
    }
}
