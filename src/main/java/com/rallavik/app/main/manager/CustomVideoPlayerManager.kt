/*
 * Configures a StandardGSYVideoPlayer. Construction hides its back button and turns off its touch
 * gestures, auto full-screen by size, and release on audio loss. setVideoPlayerUpLazy then binds a
 * URL and title lazily, and uses a Glide center-crop load of that same URL as the thumbnail.
 */
package com.rallavik.app.main.manager

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.rallavik.app.common.utils.GlideUtil
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

class CustomVideoPlayerManager(val context: Context, val videoPlayer: StandardGSYVideoPlayer) {
    private val TAG = "CustomVideoPlayerManager"

    init {
        videoPlayer.backButton.visibility = View.GONE
        videoPlayer.setShowFullAnimation(true)
        videoPlayer.setIsTouchWiget(false)
        videoPlayer.setAutoFullWithSize(false)
        videoPlayer.setReleaseWhenLossAudio(false)
    }
 fun setVideoPlayerUpLazy(url:String,title:String){
     videoPlayer.setUpLazy(url, true, null, null, title)
     videoPlayer.setThumbImageView(ImageView(context).also { GlideUtil.loadImageCenterCrop(context,url, it) })
 }
}
