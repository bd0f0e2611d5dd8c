/*
 * Implements a chat-room conversation whose messages live only as in-memory objects: the update
 * methods pass CallbackUtils.checkInitialized, check their arguments, then change the ChatMessage
 * passed in and report true or false. Unread counts, app key, cache key, retraction and cached
 * message ids are not supported, and those methods only log a warning and return a fixed value or
 * error. getTargetInfo lazily builds a ChatRoomDetail from targetId and title, keeps it in
 * targetInfo, and starts an asynchronous fetch that fills it in and posts a
 * ConversationRefreshEvent. Read marks and receipt counts are applied only to the latest message,
 * and saveMessage only hands messages that are new enough to ConversationManager as the last
 * message.
 */
package cn.zensaro.biz.conversation2;

import cn.zensaro.common.task.Task;
import cn.zensaro.biz.httptask.task.GetChatRoomInfoTask;
import cn.zensaro.biz.conversation.ConversationManager;
import cn.zensaro.biz.dispatch.proto.ImResponseProto;
import cn.zensaro.biz.util.CallbackUtils;
import cn.zensaro.log.Logger;
import cn.zensaro.property.EventBus2;
import cn.jpush.im.android.api.callback.RequestCallback;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.event.ConversationRefreshEvent;
import cn.jpush.im.android.api.model.ChatRoomInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.api.BasicCallback;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 聊天室会话
 */
public class ChatRoomConversation extends ConversationImpl {
    static final String TAG = ChatRoomConversation.class.getSimpleName();

    // 字符串以五位循环异或的形式存放，类加载时还原
    private static final String[] STRINGS = new String[30];

    static {
        // Holds one entry per index of STRINGS, and all of them are decoded with the same five
        // keys; the log calls and checkInitialized calls below pick their text from STRINGS by
        // index.
        String[] masked = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", ""
        };
        for (int i = 0; i < masked.length; i++) {
            STRINGS[i] = unmask(masked[i], 15, 3, 57, 12, 4);
        }
    }

    /**
     * XORs each character with one of five keys chosen by its position modulo 5, so positions 0,
     * 5, 10 use k0, positions 1, 6, 11 use k1, and so on; applying the same keys twice gives back
     * the input. The result is interned, so equal decoded strings share one instance.
     */
    private static String unmask(String masked, int k0, int k1, int k2, int k3, int k4) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = k0;
                    break;
                case 1:
                    key = k1;
                    break;
                case 2:
                    key = k2;
                    break;
                case 3:
                    key = k3;
                    break;
                default:
                    key = k4;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public final synchronized int countUnreadMessages() {
        // Chat rooms keep no unread count, so this always reports 0 after logging a warning.
        Logger.warn(TAG, STRINGS[3]);
        return 0;
    }

    @Override
    public final boolean markMessagesRead(Collection<Long> serverIds) {
        // Fails with false before touching any message; no callback is supplied, so the return
        // value is the only signal.
        if(!CallbackUtils.checkInitialized(STRINGS[4], null)) return false;

        // 仅当最后一条消息的服务端id命中时标记为已读
        for(Long id : serverIds) {
            // The latest message is read again on every pass and ids are skipped while the
            // conversation has none; with ids {5, 9} and a latest message whose server id is 9,
            // only that message is marked and 5 is ignored.
            ChatMessage msg = (ChatMessage) getLatestMessage();
            if(msg == null) continue;
            if(id.equals(msg.getServerMessageId())) {
                msg.setHaveRead(1);
            }
        }
        // Reports true even when no id matched the latest message.
        return true;
    }

    @Override
    public Object getTargetInfo() {
        // Gives null rather than a provisional object when the check fails.
        if(!CallbackUtils.checkInitialized(STRINGS[25], null)) return null;

        // 聊天室信息缓存在targetInfo中
        if(targetInfo == null){
            // targetId must hold a decimal room id, otherwise Long.parseLong throws
            // NumberFormatException.
            long roomId = Long.parseLong(targetId);
            ChatRoomDetail roomInfo = new ChatRoomDetail(roomId);

            // 建会话时传进来的title，可能只是roomID
            if(!targetId.equals(title)) {
                // Only a title that differs from targetId is used as a provisional name; targetId
                // "1001" with title "1001" leaves the name unset until the fetch returns.
                roomInfo.setName(title);
            }
            // targetInfo is set before the request, so this call returns at once and later calls
            // skip the fetch while the value stays cached.
            targetInfo = roomInfo;

            // 获取聊天室信息, 刷新targetInfo
            new GetChatRoomInfoTask(Collections.singleton(roomId), new RequestCallback<List<ChatRoomInfo>>() {
                @Override
                public void gotResult(int status, String desc, List<ChatRoomInfo> infos) {
                    // 拉取全名, 并更新targetInfo
                    if(status == 0 && infos.size() > 0){
                        // Fields are copied into the object already handed out instead of
                        // replacing it, so callers holding the earlier result see the update; the
                        // reply entries are cast to ChatRoomDetail.
                        ChatRoomDetail detail = (ChatRoomDetail) targetInfo;
                        detail.copyFrom((ChatRoomDetail) infos.get(0));
                        // Falls back to targetId when the fetched name is null, so
                        // resolveDisplayName shows the room id instead of null.
                        title = detail.getName() == null ? targetId: detail.getName();
                        // 额外的动作，广播更新会话刷新事件
                        ConversationRefreshEvent event = new ConversationRefreshEvent(ChatRoomConversation.this, ConversationRefreshEvent.Reason.CONVERSATION_INFO_UPDATED);
                        EventBus2.getDefault().post(event);
                    } else {
                        // Clearing the cache on failure makes the next getTargetInfo call build a
                        // new provisional object and try the fetch again.
                        targetInfo = null;
                        Logger.info(TAG,TARGET_INFO_TAG);
                    }
                }
            }, false).execute();
        }
        // Returns the provisional or cached detail; fetched data only arrives later through the
        // callback.
        return targetInfo;
    }

    @Override
    public int getUnReadMsgCnt() {
        Logger.warn(TAG, STRINGS[5]);
        return 0;
    }

    /**
     * Nothing is stored here; the message comes back as given.
     */
    @Override
    public final Message saveMessage(ChatMessage msg) {
        // 消息不早于会话的最后一条消息时，更新会话的最后一条消息
        if(msg.getCreateTime() >= getLastMsgDate()) {
            // The >= lets a message with the same create time as the current last one take its
            // place.
            ConversationManager.getInstance().updateLastMessage(type, targetId, targetAppKey, msg);
        }

        return msg;
    }

    @Override
    protected final String resolveDisplayName() {
        // The display name is the title given at creation or the name set by a successful room
        // info fetch.
        return title;
    }

    /**
     * This and the two other unread-count setters only log and report false, leaving no count to
     * change.
     */
    @Override
    public synchronized boolean resetUnreadCount() {
        Logger.warn(TAG, STRINGS[27]);
        return false;
    }

    @Override
    public final boolean addUnreadCount(int count) {
        Logger.warn(TAG, STRINGS[22]);
        return false;
    }

    @Override
    public synchronized boolean setUnReadMessageCnt(int unreadCnt) {
        Logger.warn(TAG, STRINGS[26]);
        return false;
    }

    @Override
    public final void setAppKey(String appKey){
        // App key and cache key cannot be changed on a chat room; both setters only log.
        Logger.warn(TAG, STRINGS[8]);
    }

    @Override
    public final void setCacheKey(String key) {
        Logger.warn(TAG, STRINGS[11]);
    }

    @Override
    public void retractMessage(Message msg, BasicCallback callBack) {
        Logger.warn(TAG, STRINGS[23]);
        // Retraction is not offered for chat rooms, so the callback always gets error code 871326
        // with a text taken from STRINGS.
        CallbackUtils.dispatchResult(callBack, 871326, STRINGS[24]);
    }

    @Override
    public boolean updateMessageExtras(Message msg, Map<String, String> map) {
        if(!CallbackUtils.checkInitialized(STRINGS[2], null)) return false;
        // A null message, content or map is logged together with the values passed and rejected;
        // otherwise the extras are replaced on the in-memory content only.
        if(msg == null || msg.getContent() == null || map == null) {
            Logger.error(TAG, STRINGS[1]+msg+STRINGS[0]+map);
            return false;
        }

        // 更新内存对象
        ((ChatMessage) msg).getContent().setExtras(map);

        return true;
    }

    @Override
    public boolean updateMessageExtra(Message msg, String key, String value) {
        // The three updateMessageExtra overloads share the same checks and log texts and differ
        // only in the typed setter they call.
        if(!CallbackUtils.checkInitialized(STRINGS[16], null)) return false;
        if(msg == null || msg.getContent() == null || key == null || value == null) {
            Logger.error(TAG, STRINGS[18]+msg+STRINGS[17]+key+STRINGS[15]+value);
            return false;
        }

        ((ChatMessage) msg).getContent().setStringExtra(key, value);

        return true;
    }

    @Override
    public boolean updateMessageExtra(Message msg, String key, Number value) {
        if(!CallbackUtils.checkInitialized(STRINGS[16], null)) return false;
        if(msg == null || msg.getContent() == null || key == null || value == null) {
            Logger.error(TAG, STRINGS[18]+msg+STRINGS[17]+key+STRINGS[15]+value);
            return false;
        }

        ((ChatMessage) msg).getContent().setNumberExtra(key, value);

        return true;
    }

    @Override
    public boolean updateMessageExtra(Message msg, String key, Boolean value) {
        if(!CallbackUtils.checkInitialized(STRINGS[16], null)) return false;
        if(msg == null || msg.getContent() == null || key == null || value == null) {
            Logger.error(TAG, STRINGS[18]+msg+STRINGS[17]+key+STRINGS[15]+value);
            return false;
        }

        ((ChatMessage) msg).getContent().setBooleanExtra(key, value);

        return true;
    }

    @Override
    public final boolean updateMessageTime(Message msg, long timestamp) {
        // Only the in-memory create time changes; the last-message comparison from saveMessage is
        // not run again.
        if(!CallbackUtils.checkInitialized(STRINGS[7], null)) return false;
        // 更新内存对象
        ((ChatMessage)msg).setCreateTime(timestamp);

        return true;
    }

    @Override
    public final boolean updateMessageStatus(Message msg, MessageStatus status) {
        if(!CallbackUtils.checkInitialized(STRINGS[21], null)) return false;
        // 更新内存对象
        if(msg == null || status == null) {
            Logger.error(TAG, STRINGS[19]+msg+STRINGS[20]+status);
            return false;
        }
        ((ChatMessage)msg).setStatus(status);

        return true;
    }

    @Override
    public final boolean updateMessageContent(Message msg, MessageContent content) {
        if(!CallbackUtils.checkInitialized(STRINGS[14], null)) return false;
        if(msg == null || content == null) {
            Logger.error(TAG, STRINGS[12]+msg+STRINGS[13]+content);
            return false;
        }

        ChatMessage objMsg = (ChatMessage) msg;
        // 同步修改内容类型
        objMsg.setContentType(content.getContentType());
        objMsg.setContentTypeString(content.getContentType().toString());

        // 更新内存对象
        objMsg.setContent(content);

        return true;
    }

    @Override
    public final boolean updateServerMessageId(Message msg, Long serverId) {
        if(!CallbackUtils.checkInitialized(STRINGS[28], null)) return false;
        // Server ids must be positive; 0 or a negative id is logged and rejected.
        if(msg == null || 0 >= serverId) {
            Logger.error(TAG, STRINGS[19] + msg + STRINGS[29] + serverId);
            return false;
        }

        // 更新内存对象
        ((ChatMessage) msg).setServerMessageId(serverId);

        return true;
    }

    @Override
    public final boolean updateUnreceiptCount(Message msg, int unreceiptCnt, long unreceiptMtime) {
        if(!CallbackUtils.checkInitialized(STRINGS[9], null)) return false;
        ChatMessage objMsg = (ChatMessage) msg;

        // 服务器时间要大于缓存的时间，禁止逆流
        if(unreceiptMtime > objMsg.getUnreceiptMtime()){
            // Equal times are refused: with a cached mtime of 100, an update carrying 100 returns
            // false and changes nothing, while 101 is stored.
            objMsg.setUnreceiptCnt(unreceiptCnt);
            objMsg.setUnreceiptMtime(unreceiptMtime);
        } else {
            return false;
        }

        return true;
    }

    @Override
    public final Task<Void> updateReceipts(Collection<ImResponseProto.ReceiptEntry> receipts) {
        // Returns null rather than a task when the check fails.
        if(!CallbackUtils.checkInitialized(STRINGS[10], null)) return null;

        // 服务端消息id命中最后一条消息时，更新其未回执数
        for(ImResponseProto.ReceiptEntry entry : receipts) {
            // As in markMessagesRead, only entries whose server id matches the latest message are
            // applied and the rest are dropped; unlike updateUnreceiptCount, no mtime comparison
            // is made here.
            ChatMessage m = (ChatMessage) getLatestMessage();
            if(m == null) continue;
            if(entry.getServerMessageId() == m.getServerMessageId()) {
                m.setUnreceiptCnt(entry.getUnreceiptCount());
                m.setUnreceiptMtime(entry.getUnreceiptMtime());
            }
        }
        // The work is done synchronously, so an already completed task is returned.
        return Task.forResult((Void)null);
    }

    @Override
    public final Task<Long> addCachedMsgId(long serverId, long time) {
        // Cached message ids are not recorded for chat rooms; a completed task holding 0 is
        // returned.
        Logger.warn(TAG, STRINGS[6]);
        return Task.forResult((Long) 0l);
    }

    /**
     * Decoded with its own key set and logged when the room info fetch in getTargetInfo fails.
     */
    private final static String TARGET_INFO_TAG = unmask("", 81, 35, 62, 11, 31);
}
