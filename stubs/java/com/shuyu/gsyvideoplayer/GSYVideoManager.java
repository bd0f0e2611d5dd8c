/* Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.GSYVideoManager (not served): the process-wide player
   options and the one player that plays now, which the static calls pause, resume and release; and the
   fullscreen player of an activity. */
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;

import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.util.ArrayList;
import java.util.List;

public class GSYVideoManager {
    private static GSYVideoManager instance;

    private List<VideoOptionModel> optionModelList = new ArrayList<>();
    private StandardGSYVideoPlayer currentPlayer;

    public static synchronized GSYVideoManager instance() {
        if (instance == null) instance = new GSYVideoManager();
        return instance;
    }

    /**
     * Options are only stored and read by hasOption; the library passes them to its IJK player.
     */
    public void setOptionModelList(List<VideoOptionModel> list) {
        optionModelList = list == null ? new ArrayList<VideoOptionModel>() : list;
    }

    public List<VideoOptionModel> getOptionModelList() {
        return optionModelList;
    }

    /** Whether an option of that name is set to the value. */
    public boolean hasOption(String name, int value) {
        for (VideoOptionModel option : optionModelList) {
            if (option.getName().equals(name) && option.getValue() == value) return true;
        }
        return false;
    }

    /** The player that started last and was not released since, or null. */
    public StandardGSYVideoPlayer getCurrentPlayer() {
        return currentPlayer;
    }

    public void setCurrentPlayer(StandardGSYVideoPlayer player) {
        currentPlayer = player;
    }

    /** The current player's list position, or -1 when none plays. */
    public int getPlayPosition() {
        return currentPlayer == null ? -1 : currentPlayer.getPlayPosition();
    }

    /** The current player's View tag when it is a String, else "". */
    public String getPlayTag() {
        // Reads the View tag; the library returns the play tag given with setPlayTag.
        Object tag = currentPlayer == null ? null : currentPlayer.getTag();
        return tag instanceof String ? (String) tag : "";
    }

    public static void onPause() {
        StandardGSYVideoPlayer player = instance().currentPlayer;
        if (player != null) player.onVideoPause();
    }

    public static void onResume() {
        StandardGSYVideoPlayer player = instance().currentPlayer;
        if (player != null) player.onVideoResume();
    }

    public static void releaseAllVideos() {
        StandardGSYVideoPlayer player = instance().currentPlayer;
        if (player != null) player.release();
        instance().currentPlayer = null;
    }

    /** Whether a player of this activity is in fullscreen. */
    public static boolean isFullState(Activity activity) {
        return fullPlayerOf(activity) != null;
    }

    /** Takes a fullscreen player of the context's activity back to its place; false when there is none. */
    public static boolean backFromWindowFull(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity)) return false;
        StandardGSYVideoPlayer player = fullPlayerOf((Activity) context);
        if (player == null) return false;
        player.exitWindowFullscreen();
        return true;
    }

    private static StandardGSYVideoPlayer fullPlayerOf(Activity activity) {
        View content = activity == null ? null : activity.findViewById(android.R.id.content);
        if (!(content instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) content;
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            if (child instanceof StandardGSYVideoPlayer && ((StandardGSYVideoPlayer) child).isIfCurrentIsFullscreen()) {
                return (StandardGSYVideoPlayer) child;
            }
        }
        return null;
    }
}
