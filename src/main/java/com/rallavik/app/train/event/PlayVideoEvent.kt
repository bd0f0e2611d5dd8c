package com.rallavik.app.train.event

import com.rallavik.app.common.entity.VideoBean

/**

 * desc：播放视频事件

 */
class PlayVideoEvent(val video: VideoBean, val isHiddenPlayer: Boolean)
