/*
 * Stand-in for the IM SDK's (JMessage) conversation kinds; see cn.jpush.im.android.api.JMessageClient.
 */
package cn.jpush.im.android.api.enums;

public enum ConversationType {
    single, group, chatroom
}
