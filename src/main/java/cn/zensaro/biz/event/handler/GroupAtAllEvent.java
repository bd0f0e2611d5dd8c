/*
 * Looks up the event's message in its group conversation and hands it to NotificationHelper.
 */
package cn.zensaro.biz.event.handler;

import cn.zensaro.biz.conversation.ConversationManager;
import cn.zensaro.biz.conversation2.ChatMessage;
import cn.zensaro.biz.conversation2.ConversationImpl;
import cn.zensaro.biz.notification.NotificationHelper;
import cn.jpush.im.android.api.model.Message;
import cn.zensaro.biz.im.dispatch.ImMessageProto.GroupEventParams;

/** A group message mentions everyone (type 10): raises the notification of that message. */
public class GroupAtAllEvent extends GroupEventBase {

    public GroupAtAllEvent(GroupEventParams params) {
        super(params);
    }

    @Override
    protected void handle() {
        // A group with no local conversation, or a message id not found in it, ends the handler
        // with no notification.
        ConversationImpl conv = ConversationManager.getInstance().getGroupConversationById(params.getGid());
        Message message = conv == null ? null : conv.getMessage(params.getMsgId());
        if (message != null) {
            // The cast holds only while the conversation's messages are ChatMessage instances;
            // otherwise it throws ClassCastException.
            NotificationHelper.getInstance().notifyMessage((ChatMessage) message);
        }
    }
}
