package cn.zensaro.biz.request;

import cn.zensaro.biz.conversation.ConversationManager;
import cn.zensaro.biz.conversation2.ChatMessage;
import cn.zensaro.biz.conversation2.ConversationImpl;
import cn.zensaro.biz.util.CallbackUtils;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.options.MessageSendingOptions;

/** Base of the message-sending requests: the reply or the failure sets the sent message's status and calls back. */
public abstract class MessageRequest extends BaseRequest {

    public MessageRequest(int requestType, long uid, long requestId) {
        super(requestType, uid, requestId);
    }

    /** The send of {@code message} failed with {@code code}. */
    protected final void dispatchSendError(Message message, int code, String desc) {
        // The request's own callback comes first, then the message's status and send callbacks.
        dispatchError(code, desc);
        reportSendResult(message, code, desc);
    }

    /** The server's reply to the send of {@code message}: its code decides sent or failed. */
    protected final void handleSendResponse(Packet response, Message message, MessageSendingOptions options) {
        int code = response.header.getCode();
        // The reply's message bytes, decoded as UTF-8.
        String desc = response.header.getMessage().toStringUtf8();
        // Called for every code, 0 included; reportSendResult then chooses sent or failed.
        dispatchError(code, desc);
        reportSendResult(message, code, desc);
    }

    /** Marks {@code message} sent (code 0) or failed, stores the status and calls the message's send callbacks. */
    public static void reportSendResult(Message message, int code, String desc) {
        // Without a message there is no status to set and no callback to find.
        if (message == null) {
            return;
        }
        MessageStatus status = code == 0 ? MessageStatus.send_success : MessageStatus.send_fail;
        ConversationImpl conversation = ConversationManager.getInstance()
                .getConversation(message.getTargetType(), message.getTargetID(), message.getTargetAppKey());
        // With a conversation the status goes through it. Without one, only a ChatMessage's
        // in-memory status changes, and other Message types keep theirs.
        if (conversation != null) {
            conversation.updateMessageStatus(message, status);
        } else if (message instanceof ChatMessage) {
            ((ChatMessage) message).setStatus(status);
        }
        // The message's callbacks run even when no status could be set.
        CallbackUtils.notifyAndClearCallbacks(message.getTargetAppKey(), message.getTargetID(),
                message.getTargetType(), message.getId(), code, desc);
    }
}
