package cn.zensaro.biz.dispatch.tasks;

import cn.jpush.im.android.api.model.Message;

/** IM request 211: sends a message to chat room {@code roomId} (default sending options). */
public final class ChatRoomSendMessageTask extends SendMessageTask {

    public ChatRoomSendMessageTask(long roomId, String json, long uid, long requestId, Message message) {
        // null options means default sending options. This constructor takes uid before requestId.
        super(211, roomId, json, uid, requestId, null, message);
    }
}
