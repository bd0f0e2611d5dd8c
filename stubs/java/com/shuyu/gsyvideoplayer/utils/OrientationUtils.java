/* Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.utils.OrientationUtils (not served): while the player
   has auto rotation on and a video is playing, turning the device to landscape opens the player fullscreen and
   turning it back to portrait closes it. */
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.view.OrientationEventListener;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class OrientationUtils {
    private final OrientationEventListener listener;

    public OrientationUtils(final Activity activity, final StandardGSYVideoPlayer player) {
        listener = new OrientationEventListener(activity.getApplicationContext()) {
            @Override
            public void onOrientationChanged(int degrees) {
                if (degrees == ORIENTATION_UNKNOWN || !player.isRotateViewAuto() || !player.isInPlayingState()) return;
                boolean landscape = (degrees >= 60 && degrees <= 120) || (degrees >= 240 && degrees <= 300);
                boolean portrait = degrees <= 30 || degrees >= 330;
                if (landscape && !player.isIfCurrentIsFullscreen()) {
                    player.startWindowFullscreen(activity, true, true);
                } else if (portrait && player.isIfCurrentIsFullscreen()) {
                    player.exitWindowFullscreen();
                }
            }
        };
        listener.enable();
    }

    public void releaseListener() {
        listener.disable();
    }
}
