/*
 * Stand-in for the IM SDK's (JMessage) event for the messages of a conversation that arrived while
 * the user was offline.
 */
package cn.jpush.im.android.api.event;

import java.util.List;

import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

public class OfflineMessageEvent {
    private final Conversation conversation;
    /**
     * This stub has no getter for these, unlike the SDK's event, which has
     * getOfflineMessageList().
     */
    private final List<Message> offlineMessages;

    public OfflineMessageEvent(Conversation conversation, List<Message> offlineMessages) {
        this.conversation = conversation;
        this.offlineMessages = offlineMessages;
    }

    public Conversation getConversation() {
        return conversation;
    }
}
