/* Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkMediaPlayer (not served): the app only names the
   category of player options; the GSY stand-in plays with android.media.MediaPlayer. */
package tv.danmaku.ijk.media.player;

public final class IjkMediaPlayer {
    /** Category of options that change how the player itself behaves (e.g. "enable-accurate-seek"). */
    public static final int OPT_CATEGORY_PLAYER = 4;

    /**
     * Not instantiable, unlike ijkplayer's.
     */
    private IjkMediaPlayer() {
    }
}
