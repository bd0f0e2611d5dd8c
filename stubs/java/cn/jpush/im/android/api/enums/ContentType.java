/*
 * Stand-in for the IM SDK's (JMessage) message content types; see
 * cn.jpush.im.android.api.JMessageClient.
 */
package cn.jpush.im.android.api.enums;

public enum ContentType {
    text, image, voice, location, video, file, custom, prompt, eventNotification, unknown
}
