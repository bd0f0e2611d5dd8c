package com.rallavik.app.common.utils

import android.app.Activity
import cc.shinichi.library.ImagePreview
import cc.shinichi.library.bean.ImageInfo

/**
 * Opens the full-screen image viewer.
 */
object BigImageUtil {

    /** Shows [imageList] full screen, starting at [index] (kept within the list). */
    @JvmStatic
    fun initMultiConfig(activity: Activity, imageList: ArrayList<ImageInfo>, index: Int) {
        // Return first: with an empty list coerceIn would get the range 0..-1 and throw.
        if (imageList.isEmpty()) return
        ImagePreview.getInstance()
            .setContext(activity)
            .setIndex(index.coerceIn(0, imageList.size - 1))
            .setImageInfoList(imageList)
            .start()
    }
}
