package cn.zensaro.biz.event.handler;

import java.util.List;

import cn.zensaro.biz.conversation.ConversationManager;
import cn.zensaro.biz.conversation2.ConversationImpl;
import cn.zensaro.biz.conversation2.GroupEventContent;
import cn.zensaro.biz.im.dispatch.ImMessageProto.GroupEventParams;
import cn.zensaro.biz.notification.NotificationHelper;
import cn.jpush.im.android.api.content.EventNotificationContent.EventNotificationType;

/** Server event that resets a piece of local state: handle() runs clearGroupState() unless a subclass overrides handle(). */
public abstract class GroupEventTask extends GroupEventBase {

    GroupEventTask(GroupEventParams params) {
        super(params);
    }

    @Override
    protected void handle() {
        // By default handling only resets state; subclasses override clearGroupState() or
        // handle().
        clearGroupState();
    }

    protected void clearGroupState() {
    }

    /** Adds a group event message about the event's target members to the group conversation and posts its MessageEvent. */
    static void postGroupNotice(GroupEventParams params, EventNotificationType type, List<String> names) {
        // The notice names the sender and the event's target users, with the loaded display names.
        GroupEventContent content = GroupEventContent.newGroupEvent(params.getGid(), params.getFromUid(), type,
                params.getToUidList(), names, null);
        ConversationImpl conv = ConversationManager.getInstance().getGroupConversation(params.getGid());
        // If the content can't be built or there is no group conversation, nothing is posted.
        if (content != null && conv != null) {
            // The event's time and id become the message's time and server id.
            NotificationHelper.postMessageEvent(0, "", conv.createReceiveMessage(content, "", "", "",
                    params.getCtime(), params.getEventId(), ""));
        }
    }
}
