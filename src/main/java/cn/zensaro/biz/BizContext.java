package cn.zensaro.biz;

import android.content.Context;

/** Process-wide state of the IM internals: the app's context, display metrics, the open conversation and the unread total. */
public final class BizContext {
    public static Context appContext;
    /** Set when the client is initialised; null before. */
    public static Context context;
    /** The longest side, in pixels, of a received image's thumbnail. */
    public static int thumbnailSize = 200;
    public static float density = 1f;
    public static String serverHost;
    public static int serverPort;
    /** Set while the client is shut: incoming messages then raise no notification. */
    public static volatile boolean closed;
    /** The key of the conversation the UI shows now, or null. */
    public static volatile String currentUser;
    /** Total unread messages of the conversations that notify; -1 when it must be counted again. */
    private static int unreadMsgCount;

    private BizContext() {
    }

    public static long getUid() {
        return BizSettings.getUid();
    }

    public static synchronized void changeUnreadMsgCount(int delta) {
        if (unreadMsgCount >= 0) {
            unreadMsgCount = Math.max(0, unreadMsgCount + delta);
        }
    }

    public static synchronized int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    /** Something the unread total depends on (a no-disturb setting) changed: it must be counted again. */
    public static synchronized void notifyChanged() {
        unreadMsgCount = -1;
    }

    /** Forgets the signed-in user's session state. */
    public static synchronized void reset() {
        currentUser = null;
        unreadMsgCount = 0;
    }
}
