/* Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer (not served): a FrameLayout
   with a video surface, a cover (thumb) area, a top bar with back button and title, a play button and a
   fullscreen button. setUp keeps the URL; start plays it with android.media.MediaPlayer; a failure shows
   "播放失败" in the title. Fullscreen moves this view into the activity's content view. */
package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

import java.io.File;
import java.util.Map;

public class StandardGSYVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {
    private static final int STATE_NORMAL = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSE = 3;
    private static final int STATE_COMPLETE = 4;
    private static final int STATE_ERROR = 5;
    private static final String FAILED = "播放失败";

    private final TextureView textureView;
    private final FrameLayout thumbContainer;
    private final ImageView backButton;
    private final TextView titleTextView;
    private final ImageView startButton;
    private final ImageView fullscreenButton;

    private String url;
    private String title = "";
    private Map<String, String> headers;
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private Surface surface;
    private int state = STATE_NORMAL;
    private int videoWidth;
    private int videoHeight;
    private int playPosition = -1;
    private VideoAllCallBack callBack;

    private boolean touchWiget = true;
    private boolean rotateViewAuto = true;
    private boolean showFullAnimation = true;
    private boolean autoFullWithSize;
    private boolean releaseWhenLossAudio = true;
    private float downX;

    private boolean full;
    private ViewGroup smallParent;
    private int smallIndex;
    private ViewGroup.LayoutParams smallParams;
    private int smallBackVisibility;
    private int previousOrientation;
    private boolean hidActionBar;
    private boolean addedFullscreenFlag;

    private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int change) {
            if (change == AudioManager.AUDIOFOCUS_LOSS) {
                if (releaseWhenLossAudio) release(); else onVideoPause();
            } else if (change == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                onVideoPause();
            }
        }
    };

    public StandardGSYVideoPlayer(Context context) {
        this(context, null);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        setBackgroundColor(Color.BLACK);

        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        thumbContainer = new FrameLayout(context);
        thumbContainer.setBackgroundColor(Color.BLACK);
        thumbContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickStart();
            }
        });
        addView(thumbContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout topBar = new LinearLayout(context);
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        topBar.setBackgroundColor(0x66000000);
        int pad = (int) (8 * density);
        topBar.setPadding(pad, pad / 2, pad, pad / 2);
        backButton = new ImageView(context);
        backButton.setImageResource(android.R.drawable.ic_menu_revert);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (full) {
                    exitWindowFullscreen();
                } else {
                    Activity activity = activityOf(getContext());
                    if (activity != null) activity.onBackPressed();
                }
            }
        });
        int icon = (int) (36 * density);
        topBar.addView(backButton, new LinearLayout.LayoutParams(icon, icon));
        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setTextSize(16f);
        titleTextView.setSingleLine(true);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        titleTextView.setPadding(pad, 0, 0, 0);
        topBar.addView(titleTextView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickStart();
            }
        });
        int play = (int) (56 * density);
        addView(startButton, new LayoutParams(play, play, Gravity.CENTER));

        fullscreenButton = new ImageView(context);
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_zoom);
        fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (full) exitWindowFullscreen(); else startWindowFullscreen(getContext(), true, true);
            }
        });
        LayoutParams fullParams = new LayoutParams(icon, icon, Gravity.BOTTOM | Gravity.END);
        fullParams.setMargins(pad, pad, pad, pad);
        addView(fullscreenButton, fullParams);
    }

    // ---- views ----

    public ImageView getBackButton() {
        return backButton;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    /** The cover shown until the video plays and again when it ends or stops. */
    public void setThumbImageView(View view) {
        thumbContainer.removeAllViews();
        if (view != null) {
            thumbContainer.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    // ---- settings ----

    /** Whether a horizontal swipe over the playing video seeks. */
    public void setIsTouchWiget(boolean enabled) {
        touchWiget = enabled;
    }

    /** Whether turning the device opens and closes fullscreen (with OrientationUtils). */
    public void setRotateViewAuto(boolean enabled) {
        rotateViewAuto = enabled;
    }

    public boolean isRotateViewAuto() {
        return rotateViewAuto;
    }

    public void setShowFullAnimation(boolean enabled) {
        showFullAnimation = enabled;
    }

    /** true: fullscreen stays portrait for a video taller than wide; otherwise fullscreen turns landscape. */
    public void setAutoFullWithSize(boolean enabled) {
        autoFullWithSize = enabled;
    }

    /** Whether losing the audio focus for good releases the video (true) or only pauses it. */
    public void setReleaseWhenLossAudio(boolean enabled) {
        releaseWhenLossAudio = enabled;
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        this.callBack = callBack;
    }

    /** The position in a list this player shows; GSYVideoManager.getPlayPosition reports it. */
    public int getPlayPosition() {
        return playPosition;
    }

    public void setPlayPosition(int position) {
        playPosition = position;
    }

    // ---- source ----

    /** Keeps the url and title; playing starts with startPlayLogic or the play button. */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        return setUpLazy(url, cacheWithPlay, null, null, title);
    }

    /**
     * As setUp, with request headers for the stream. Nothing is cached: MediaPlayer streams the url, so
     * cacheWithPlay and cachePath have no effect.
     */
    public boolean setUpLazy(String url, boolean cacheWithPlay, File cachePath, Map<String, String> mapHeadData,
                             String title) {
        if (mediaPlayer != null && !TextUtils.equals(url, this.url)) release();
        this.url = url;
        this.headers = mapHeadData;
        this.title = title == null ? "" : title;
        titleTextView.setText(this.title);
        if (mediaPlayer == null) showState(STATE_NORMAL);
        return true;
    }

    // ---- playing ----

    public boolean isInPlayingState() {
        return state == STATE_PREPARING || state == STATE_PLAYING || state == STATE_PAUSE;
    }

    private void clickStart() {
        if (state == STATE_PLAYING) {
            onVideoPause();
        } else if (state == STATE_PAUSE) {
            onVideoResume();
        } else if (state != STATE_PREPARING) {
            startPlayLogic();
        }
    }

    /** Plays the url from the start; this becomes GSYVideoManager's current player. */
    public void startPlayLogic() {
        // Each player here owns its own MediaPlayer; the library keeps one shared player in
        // GSYVideoManager.
        GSYVideoManager manager = GSYVideoManager.instance();
        StandardGSYVideoPlayer previous = manager.getCurrentPlayer();
        if (previous != null && previous != this) previous.release();
        releaseMedia();
        manager.setCurrentPlayer(this);
        titleTextView.setText(title);
        if (TextUtils.isEmpty(url)) {
            fail();
            return;
        }
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        prepared = false;
        showState(STATE_PREPARING);
        try {
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (mp != mediaPlayer) return;
                    prepared = true;
                    if (state == STATE_PREPARING) startPrepared();
                    if (callBack != null) callBack.onPrepared(url, title);
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mp != mediaPlayer) return;
                    abandonAudioFocus();
                    showState(STATE_COMPLETE);
                    if (callBack != null) callBack.onAutoComplete(url, title);
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (mp == mediaPlayer) fail();
                    return true;
                }
            });
            player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    videoWidth = width;
                    videoHeight = height;
                }
            });
            player.setDataSource(getContext(), Uri.parse(url), headers);
            if (surface != null) player.setSurface(surface);
            player.prepareAsync();
        } catch (Exception e) {
            fail();
        }
    }

    private void startPrepared() {
        AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audio != null) {
            audio.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        try {
            mediaPlayer.start();
            showState(STATE_PLAYING);
        } catch (Exception e) {
            fail();
        }
    }

    public void onVideoPause() {
        if (state == STATE_PLAYING && mediaPlayer != null) {
            try {
                mediaPlayer.pause();
            } catch (Exception e) {
                fail();
                return;
            }
            showState(STATE_PAUSE);
        } else if (state == STATE_PREPARING) {
            showState(STATE_PAUSE);
        }
    }

    public void onVideoResume() {
        if (state != STATE_PAUSE || mediaPlayer == null) return;
        if (prepared) {
            startPrepared();
        } else {
            showState(STATE_PREPARING);
        }
    }

    /** Stops and frees the media; the player shows its cover again. */
    public void release() {
        releaseMedia();
        titleTextView.setText(title);
        showState(STATE_NORMAL);
        GSYVideoManager manager = GSYVideoManager.instance();
        if (manager.getCurrentPlayer() == this) manager.setCurrentPlayer(null);
    }

    private void releaseMedia() {
        if (mediaPlayer != null) {
            MediaPlayer player = mediaPlayer;
            mediaPlayer = null;
            prepared = false;
            try {
                player.release();
            } catch (Exception ignored) {
                // already released by the system
            }
            abandonAudioFocus();
        }
    }

    private void abandonAudioFocus() {
        AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audio != null) audio.abandonAudioFocus(focusListener);
    }

    private void fail() {
        releaseMedia();
        showState(STATE_ERROR);
        titleTextView.setText(title.isEmpty() ? FAILED : title + " (" + FAILED + ")");
        if (callBack != null) callBack.onPlayError(url, title);
    }

    private void showState(int newState) {
        state = newState;
        boolean showsVideo = newState == STATE_PLAYING || newState == STATE_PAUSE;
        thumbContainer.setVisibility(showsVideo ? GONE : VISIBLE);
        startButton.setVisibility(newState == STATE_PREPARING ? GONE : VISIBLE);
        startButton.setImageResource(newState == STATE_PLAYING
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    // ---- swipe to seek ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a horizontal swipe, applied on release, seeks here; with this setting on, the
        // library also seeks while dragging and changes volume and brightness with vertical
        // swipes.
        if (!touchWiget || !prepared || mediaPlayer == null) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop() && getWidth() > 0) {
                    int duration = mediaPlayer.getDuration();
                    int target = (int) (mediaPlayer.getCurrentPosition() + dx / getWidth() * duration);
                    seekTo(Math.max(0, Math.min(duration, target)));
                } else {
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** With the option "enable-accurate-seek" = 1 it seeks to the exact frame, else to the nearest key frame. */
    private void seekTo(int millis) {
        try {
            // Below API 26 this always seeks to the nearest key frame, whatever the option; in the
            // library the option goes to the IJK player.
            if (Build.VERSION.SDK_INT >= 26 && GSYVideoManager.instance().hasOption("enable-accurate-seek", 1)) {
                mediaPlayer.seekTo(millis, MediaPlayer.SEEK_CLOSEST);
            } else {
                mediaPlayer.seekTo(millis);
            }
        } catch (Exception e) {
            fail();
        }
    }

    // ---- surface ----

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (mediaPlayer != null) mediaPlayer.setSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (mediaPlayer != null) mediaPlayer.setSurface(null);
        if (surface != null) surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    // ---- fullscreen ----

    public boolean isIfCurrentIsFullscreen() {
        return full;
    }

    /**
     * Moves this player over the whole activity. actionBar / statusBar: hide the action bar / the status bar
     * meanwhile. The screen turns landscape unless setAutoFullWithSize(true) and the video is taller than wide.
     */
    public StandardGSYVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        // Returns this view itself, moved into the content view; the library builds a separate
        // fullscreen player, adds it to the window and returns that one.
        Activity activity = activityOf(context);
        if (full || activity == null) return this;
        View content = activity.findViewById(android.R.id.content);
        if (!(content instanceof ViewGroup)) return this;
        smallParent = (ViewGroup) getParent();
        smallParams = getLayoutParams();
        if (smallParent != null) {
            smallIndex = smallParent.indexOfChild(this);
            smallParent.removeView(this);
        }
        ((ViewGroup) content).addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        full = true;
        smallBackVisibility = backButton.getVisibility();
        backButton.setVisibility(VISIBLE);

        hidActionBar = false;
        if (actionBar) {
            if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
                ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
                hidActionBar = bar.isShowing();
                bar.hide();
            } else if (activity.getActionBar() != null) {
                hidActionBar = activity.getActionBar().isShowing();
                activity.getActionBar().hide();
            }
        }
        addedFullscreenFlag = false;
        if (statusBar) {
            int flags = activity.getWindow().getAttributes().flags;
            if ((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                addedFullscreenFlag = true;
            }
        }
        previousOrientation = activity.getRequestedOrientation();
        if (!(autoFullWithSize && videoHeight > videoWidth)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        if (showFullAnimation) {
            setScaleX(0.8f);
            setScaleY(0.8f);
            animate().scaleX(1f).scaleY(1f).setDuration(300).start();
        }
        if (callBack != null) callBack.onEnterFullscreen(url, title);
        return this;
    }

    /** Puts the player back where it was before startWindowFullscreen. */
    public void exitWindowFullscreen() {
        if (!full) return;
        full = false;
        Activity activity = activityOf(getContext());
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) parent.removeView(this);
        animate().cancel();
        setScaleX(1f);
        setScaleY(1f);
        if (smallParent != null) {
            int index = Math.min(smallIndex, smallParent.getChildCount());
            if (smallParams != null) smallParent.addView(this, index, smallParams); else smallParent.addView(this, index);
        }
        smallParent = null;
        backButton.setVisibility(smallBackVisibility);
        if (activity != null) {
            if (hidActionBar) {
                if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
                    ((AppCompatActivity) activity).getSupportActionBar().show();
                } else if (activity.getActionBar() != null) {
                    activity.getActionBar().show();
                }
            }
            if (addedFullscreenFlag) activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.setRequestedOrientation(previousOrientation);
        }
        if (callBack != null) callBack.onQuitFullscreen(url, title);
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }
}
