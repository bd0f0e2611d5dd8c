package cn.zensaro.biz;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings of the signed-in user, held in memory: uid, credentials, notification and no-disturb
 * flags, sync keys, server clock and URL. Several getters are other names for one value, as
 * callers use them.
 */
public final class BizSettings {
    public static Context appContext;

    private static volatile long uid;
    private static String userName = "";
    private static String password = "";
    private static String token = "";
    private static String sdkVersion = "";
    /** -100: not set yet. */
    private static int notificationFlag = -100;
    /** The older notification mode setting; -100: not set. */
    private static int notificationMode = -100;
    private static int globalNoDisturb;
    private static int globalBlockState;
    private static int syncType;
    private static final Map<String, Long> syncKeys = new HashMap<>();
    private static String serverUrl;
    /** The server's clock and the local one at the same moment; the local clock until a server tells its time. */
    private static long serverTimeBase = System.currentTimeMillis();
    private static long localTimeBase = serverTimeBase;

    private BizSettings() {
    }

    public static long getUid() {
        return uid;
    }

    public static long getUserId() {
        return uid;
    }

    public static long getMyUid() {
        return uid;
    }

    public static long getCurrentUid() {
        return uid;
    }

    public static long getCurrentUser() {
        return uid;
    }

    public static void setUid(long value) {
        uid = value;
    }

    public static void setUserId(long value) {
        uid = value;
    }

    /** Whether a user is signed in. */
    public static boolean isReady() {
        return uid != 0;
    }

    public static synchronized String getUserName() {
        return userName;
    }

    public static synchronized void setUserName(String value) {
        userName = value;
    }

    public static synchronized void setUsername(String value) {
        userName = value;
    }

    public static synchronized void setPassword(String value) {
        password = value;
    }

    public static synchronized void setToken(String value) {
        token = value;
    }

    public static synchronized void setSdkVersion(String value) {
        sdkVersion = value;
    }

    public static synchronized int getNotificationFlag() {
        return notificationFlag;
    }

    public static synchronized int getNotifyFlags() {
        return notificationFlag;
    }

    /** The notification flag's bits; 0 when no notification is to show. */
    public static synchronized long getNotifyMask() {
        return notificationFlag;
    }

    public static synchronized void setNotificationFlag(int value) {
        notificationFlag = value;
    }

    public static synchronized int getNotificationMode() {
        return notificationMode;
    }

    public static synchronized int getGlobalNoDisturb() {
        return globalNoDisturb;
    }

    public static synchronized void setGlobalNoDisturb(int value) {
        globalNoDisturb = value;
    }

    public static synchronized void setGlobalBlockState(int value) {
        globalBlockState = value;
    }

    public static synchronized long getSyncKey(long user) {
        return syncValue("sync_key_" + user);
    }

    public static synchronized long getSyncEventKey(long user) {
        return syncValue("sync_event_key_" + user);
    }

    public static synchronized long getSyncReceiptKey(long user) {
        return syncValue("sync_receipt_key_" + user);
    }

    public static synchronized int getSyncType() {
        return syncType;
    }

    /** Saves the last conversation-sync target id of a user. */
    public static synchronized void saveSyncTargetId(long user, long targetId) {
        syncKeys.put("sync_target_" + user, targetId);
    }

    private static long syncValue(String key) {
        Long value = syncKeys.get(key);
        return value == null ? 0L : value;
    }

    public static boolean isNetworkAvailable() {
        if (appContext == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The server's time now, from the last known server time and the local clock since. */
    public static synchronized long getServerTime() {
        return serverTimeBase + (System.currentTimeMillis() - localTimeBase);
    }

    public static synchronized long getServerTimeBase() {
        return serverTimeBase;
    }

    public static synchronized long getLocalTimeBase() {
        return localTimeBase;
    }

    public static synchronized String getServerUrl() {
        return serverUrl;
    }
}
