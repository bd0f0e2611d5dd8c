/*
 * Sends the room id in a TargetRequest. On reply, it passes an error code straight to the
 * callback, or returns the room's conversation on success.
 */
package cn.zensaro.biz.dispatch.tasks;

import cn.zensaro.biz.conversation.ConversationManager;
import cn.zensaro.biz.protocol.proto.task.TargetRequest;
import cn.zensaro.support.google.protobuf.MessageLite;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.ChatRoomInfo;

/** IM request 217: enters chat room {@code room}; on success the callback gets the room's conversation. */
public final class EnterChatRoomTask extends CommandTask {

    private final long roomId;

    public EnterChatRoomTask(ChatRoomInfo room, long uid, long requestId) {
        super(217, uid, requestId);
        // Only the id is kept, so room must be non-null when the task is constructed.
        this.roomId = room.getRoomID();
    }

    @Override
    protected MessageLite buildBody() {
        return TargetRequest.newBuilder().setTargetId(roomId).build();
    }

    @Override
    protected void onReply(int code, String desc) {
        if (code != 0) {
            finish(code, desc);
            return;
        }
        // Code 0 gets or creates the chatroom conversation keyed by the room id as text, and hands
        // it to the callback as result data.
        finish(code, desc, ConversationManager.getInstance()
                .getOrCreateConversation(ConversationType.chatroom, String.valueOf(roomId), ""));
    }
}
