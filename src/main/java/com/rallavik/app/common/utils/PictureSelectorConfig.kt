package com.rallavik.app.common.utils

import android.app.Activity
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType

/**
 * Opens the image picker. Picked images come back compressed to onActivityResult of [activity]
 * (read them with PictureSelector.obtainMultipleResult, using LocalMedia.compressPath).
 */
object PictureSelectorConfig {

    private const val SPAN_COUNT = 4

    /** Picks up to [maxCount] images (at least one); the result comes with PictureConfig.CHOOSE_REQUEST. */
    @JvmStatic
    fun initMultiConfig(activity: Activity, maxCount: Int) {
        // The result arrives in onActivityResult, so the activity must match the request code
        // there.
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofImage())
            .maxSelectNum(maxCount.coerceAtLeast(1))
            .minSelectNum(1)
            .selectionMode(PictureConfig.MULTIPLE)
            .imageSpanCount(SPAN_COUNT)
            .previewImage(true)
            .isCamera(true)
            .compress(true)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    /** Picks one image; the result comes with [requestCode] (PictureConfig.CHOOSE_REQUEST by default). */
    @JvmStatic
    @JvmOverloads
    fun initSingleConfig(activity: Activity, requestCode: Int = PictureConfig.CHOOSE_REQUEST) {
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofImage())
            .maxSelectNum(1)
            .selectionMode(PictureConfig.SINGLE)
            .imageSpanCount(SPAN_COUNT)
            .previewImage(true)
            .isCamera(true)
            .compress(true)
            .forResult(requestCode)
    }
}
