/*
 * Stand-in for the IM SDK (JMessage) callback type: the IM service can't be had here; see
 * cn.jpush.im.android.api.JMessageClient.
 */
package cn.jpush.im.api;

public abstract class BasicCallback {
    public abstract void gotResult(int responseCode, String responseMessage);
}
