/*
 * Keeps the application context in a static field and, at startup, installs a global option list
 * for GSYVideoManager. The list holds a single ijk player-category option, "enable-accurate-seek",
 * with the value 1. It is set in onCreate, so it is in place before any later code in the process
 * runs.
 */
package com.rallavik.app.main;

import android.app.Application;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class MainModuleApplication extends Application {
    private static Application sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = (Application) getApplicationContext();
        VideoOptionModel videoOptionModel =
                new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);
        List<VideoOptionModel> list = new ArrayList<>();
        list.add(videoOptionModel);
        // The manager receives this one-entry list as its whole option list.
        GSYVideoManager.instance().setOptionModelList(list);
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Application getInstance() {
        return sInstance;
    }
}
