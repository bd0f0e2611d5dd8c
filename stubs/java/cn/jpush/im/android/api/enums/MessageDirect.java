/*
 * Stand-in for the IM SDK's (JMessage) message direction; see cn.jpush.im.android.api.JMessageClient.
 */
package cn.jpush.im.android.api.enums;

public enum MessageDirect {
    send, receive
}
