/*
 * Asks the server to leave a chat room, as request type 46. buildPacket refuses a zero room id by
 * warning and returning null; otherwise it sends the id in an ExitChatRoomProto. handleResponse
 * deletes the local chat-room conversation in the background when the reply code is 0, then passes
 * the reply code and UTF-8 message to ErrorForwarder, which reports them and clears the pending
 * entry. Timeout and failure report 871201 and 871300 instead.
 */
package cn.zensaro.biz.request;

import cn.zensaro.biz.conversation.ConversationManager;
import cn.zensaro.biz.dispatch.proto.chatroom.ExitChatRoomProto;
import cn.zensaro.common.task.Task;
import cn.zensaro.log.Logger;
import cn.zensaro.support.google.gson.annotations.Expose;
import cn.jpush.im.android.api.enums.ConversationType;

import java.util.concurrent.Callable;

public class ExitChatRoomRequest extends BaseRequest {

    private static final String logTag;
    private static final String[] strings;
    @Expose
    private long                 chatRoomId;

    public ExitChatRoomRequest(long chatRoomId, long uid, long requestId) {
        super(46, uid, requestId);
        this.chatRoomId = chatRoomId;
    }

    final Packet buildPacket(long uid, String sid) {
        if (0 == chatRoomId) {
            Logger.warn(logTag, strings[0]);
            return null;
        }

        ExitChatRoomProto requestPacket = ExitChatRoomProto.newBuilder().setChatRoomId(chatRoomId).build();

        return new Packet(46, 1, uid, sid, requestPacket);
    }

    public final void onTimeout()
    {
        dispatchError(871201, strings[1], new Object[0]);
    }

    public final void handleResponse(final Packet response)
    {
        Task.callInBackground(new Callable() {
            public final Object call()
                throws Exception
            {
                // Only code 0 removes the local conversation; the id becomes its decimal string as
                // the key, e.g. 123 gives "123".
                if (response.header.getCode() == 0) {
                    ConversationManager.getInstance().deleteConversation(ConversationType.chatroom, String.valueOf(chatRoomId), "");
                }

                return null;
            }
        }).continueWith(new BaseRequest.ErrorForwarder(this, response.header.getCode(), response.header.getMessage().toStringUtf8()), getExecutor());
    }

    @Override
    public final void onFailure(String reason) {
        dispatchError(871300, reason, new Object[0]);
    }

    // Decodes the obfuscated string table.
    static {
        // Two slots, filled as 0 then 1; logTag is set to the class simple name in the same final
        // step as strings.
        String[] decoded = new String[2];
        String encoded = "";
        int state = -1;
        int slot = 0;
        decode: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int pending;
            if (length <= 1) {
                pending = 1;
            } else {
                pending = 0;
            }
            while (true) {
                if (pending != 0) {
                    int keyPos = pos;
                    while (true) {
                        char ch = chars[pos];
                        int keyIndex = keyPos % 5;
                        chars[pos] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 26 : 40 : 121 : 71 : 57));
                        keyPos++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    pos = keyPos;
                    pending = 0;
                    continue;
                }
                if (length <= pos) {
                    String value = new String(chars).intern();
                    if (state != 0) {
                        decoded[slot] = value;
                        encoded = "";
                        state = 0;
                        slot = 1;
                        break;
                    }
                    decoded[slot] = value;
                    strings = decoded;
                    logTag = ExitChatRoomRequest.class.getSimpleName();
                    break decode;
                }
                pending = 1;
            }
        }
    }
}
