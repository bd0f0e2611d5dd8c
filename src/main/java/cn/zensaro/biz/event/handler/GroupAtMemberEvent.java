/*
 * Raises the notification of a mentioning group message, but only for the signed-in user among the
 * event's targets.
 */
package cn.zensaro.biz.event.handler;

import cn.zensaro.biz.BizSettings;
import cn.zensaro.biz.conversation.ConversationManager;
import cn.zensaro.biz.conversation2.ChatMessage;
import cn.zensaro.biz.conversation2.ConversationImpl;
import cn.zensaro.biz.notification.NotificationHelper;
import cn.jpush.im.android.api.model.Message;
import cn.zensaro.biz.im.dispatch.ImMessageProto.GroupEventParams;

/** A group message mentions members (type 88): raises its notification when I am among them. */
public class GroupAtMemberEvent extends GroupEventBase {

    public GroupAtMemberEvent(GroupEventParams params) {
        super(params);
    }

    @Override
    protected void handle() {
        // Mentions of other members end here, before any conversation lookup, so only a user named
        // in toUidList is notified.
        if (!params.getToUidList().contains(BizSettings.getUserId())) {
            return;
        }
        // Then, as in GroupAtAllEvent, a missing conversation or message skips the notification.
        ConversationImpl conv = ConversationManager.getInstance().getGroupConversationById(params.getGid());
        Message message = conv == null ? null : conv.getMessage(params.getMsgId());
        if (message != null) {
            NotificationHelper.getInstance().notifyMessage((ChatMessage) message);
        }
    }
}
