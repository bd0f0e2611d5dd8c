/*
 * Supplies banner pages: createView inflates the item layout and keeps its ImageView, and onBind
 * then loads each banner's img into it, center-cropped, with a default shape drawable passed
 * along.
 */
package com.rallavik.app.common.adapter.holder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.ms.banner.holder.BannerViewHolder
import com.rallavik.app.common.R
import com.rallavik.app.common.entity.BannerBean
import com.rallavik.app.common.utils.GlideUtil

/**
 * <pre>
 *     desc   : 自定义 Banner ViewHolder
 * </pre>
 */
class CustomBannerViewHolder : BannerViewHolder<BannerBean> {

    /**
     * Set only in createView, so onBind must run after createView on the same holder or it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var ivBanner: ImageView

    override fun onBind(context: Context, position: Int, data: BannerBean) {
        GlideUtil.loadImageCenterCrop(context, data.img, ivBanner, R.drawable.iv_default_shape)
    }

    override fun createView(context: Context): View {

        val view = LayoutInflater.from(context).inflate(R.layout.item_banner, null)
        ivBanner = view.findViewById(R.id.iv_banner)
        return view
    }
}
