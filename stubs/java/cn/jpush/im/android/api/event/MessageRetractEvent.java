/*
 * Stand-in for the IM SDK's (JMessage) event for a message its sender has retracted; the message
 * now shows a prompt in its place.
 */
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

public class MessageRetractEvent {
    private final Conversation conversation;
    /**
     * This stub has no getter for it, unlike the SDK's event, which has getRetractedMessage().
     */
    private final Message retractedMessage;

    public MessageRetractEvent(Conversation conversation, Message retractedMessage) {
        this.conversation = conversation;
        this.retractedMessage = retractedMessage;
    }

    public Conversation getConversation() {
        return conversation;
    }
}
