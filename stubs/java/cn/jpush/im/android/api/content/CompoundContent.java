/*
 * Stand-in for the IM SDK's (JMessage) base of contents made of several parts, each of which may
 * carry a file: they clear their parts' local files before sending and fetch them when received.
 */
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.zensaro.biz.conversation2.ChatMessage;

public abstract class CompoundContent extends MessageContent {

    /** drops the parts' paths on this device from a copy about to be sent */
    public abstract void clearLocalInfosWhenSend();

    /** fetches the parts' files of the received message, then runs the callback */
    public abstract void autoDownloadWhenMsgReceived(ChatMessage message, DownloadCompletionCallback callback);
}
