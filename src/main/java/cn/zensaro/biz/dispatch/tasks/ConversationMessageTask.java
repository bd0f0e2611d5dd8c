/*
 * Builds a message-operation request from the value, the conversation's target and the message's
 * server id. The base task sends it and passes the reply code on to the callback.
 */
package cn.zensaro.biz.dispatch.tasks;

import cn.zensaro.biz.conversation2.ChatMessage;
import cn.zensaro.biz.conversation2.ConversationImpl;
import cn.zensaro.biz.protocol.proto.task.MessageOperationRequest;
import cn.zensaro.support.google.protobuf.MessageLite;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.UserInfo;

/** IM request 212: an operation (with a value) on one sent message of a conversation. */
public final class ConversationMessageTask extends CommandTask {

    private final long value;
    private final ConversationImpl conversation;
    private final ChatMessage message;

    public ConversationMessageTask(long value, long uid, long requestId, ConversationImpl conversation, ChatMessage message) {
        super(212, uid, requestId);
        this.value = value;
        this.conversation = conversation;
        this.message = message;
    }

    @Override
    protected MessageLite buildBody() {
        MessageOperationRequest.Builder builder = MessageOperationRequest.newBuilder().setValue(value);
        // Target type 3 marks a user and 4 a group. Any other target info, including null, leaves
        // both target id and type unset. conversation itself must be non-null here.
        Object target = conversation.getTargetInfo();
        if (target instanceof UserInfo) {
            builder.setTargetId(((UserInfo) target).getUserID()).setTargetType(3);
        } else if (target instanceof GroupInfo) {
            builder.setTargetId(((GroupInfo) target).getGroupID()).setTargetType(4);
        }
        // A message that has no server id yet is sent without a msg_id field.
        Long serverId = message.getServerMessageId();
        if (serverId != null) {
            builder.setMsgId(serverId);
        }
        return builder.build();
    }
}
