package com.rallavik.app.common.utils

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * Image loading through Glide. A null context falls back to the ImageView's own; loads for a
 * finishing or destroyed activity are skipped. A placeholder of 0 means none.
 */
object GlideUtil {

    /** Loads [url] cropped to a circle (avatars, icons); [placeholderRes] shows while loading and on failure. */
    @JvmStatic
    @JvmOverloads
    fun loadCircleImage(ctx: Context?, url: String?, iv: ImageView, placeholderRes: Int = 0) {
        val context = usableContext(ctx, iv) ?: return
        Glide.with(context)
            .load(url)
            .apply(withPlaceholder(RequestOptions.circleCropTransform(), placeholderRes))
            .into(iv)
    }

    /** Loads [url] scaled to fill the view and cropped at the centre. */
    @JvmStatic
    @JvmOverloads
    fun loadImageCenterCrop(ctx: Context?, url: String?, iv: ImageView, placeholderRes: Int = 0) {
        val context = usableContext(ctx, iv) ?: return
        Glide.with(context)
            .load(url)
            .apply(withPlaceholder(RequestOptions.centerCropTransform(), placeholderRes))
            .into(iv)
    }

    /** Loads [url] (a web address or a local file path) as it is. */
    @JvmStatic
    fun loadImage(ctx: Context?, url: String?, iv: ImageView) {
        // No transform is set, so Glide falls back to the ImageView's scaleType.
        val context = usableContext(ctx, iv) ?: return
        Glide.with(context)
            .load(url)
            .into(iv)
    }

    /**
     * The same resource serves as placeholder and error image; 0 skips both because it is never a
     * valid resource id.
     */
    private fun withPlaceholder(options: RequestOptions, placeholderRes: Int): RequestOptions =
        if (placeholderRes != 0) options.placeholder(placeholderRes).error(placeholderRes) else options

    private fun usableContext(ctx: Context?, iv: ImageView): Context? {
        val context = ctx ?: iv.context ?: return null
        // Glide.with throws for a destroyed activity, so such loads are dropped here.
        if (context is Activity && (context.isFinishing || context.isDestroyed)) return null
        return context
    }
}
