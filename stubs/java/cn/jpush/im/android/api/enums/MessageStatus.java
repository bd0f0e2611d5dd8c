/*
 * Stand-in for the IM SDK's (JMessage) message states; see cn.jpush.im.android.api.JMessageClient.
 */
package cn.jpush.im.android.api.enums;

public enum MessageStatus {
    created, send_going, send_success, send_fail, receive_going, receive_success, receive_fail
}
