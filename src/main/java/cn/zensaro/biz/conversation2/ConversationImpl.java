package cn.zensaro.biz.conversation2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.PromptContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;
import cn.zensaro.biz.conversation.AnnouncementCache;
import cn.zensaro.biz.conversation.UserInfoCache;
import cn.zensaro.biz.dispatch.proto.ImResponseProto;
import cn.zensaro.common.task.Task;

/**
 * The IM client's conversation model, the implementation of the API type Conversation: one
 * user's (the owner's) side of a single chat with another user (the target), with its messages
 * oldest first, its unread count and its extra. The conversations of every account are kept here
 * by owner and target user name. The SDK's own conversations (group and chat room ones too) are
 * made by its DAO and carry their stored state (title, table names, latest message, ...). All
 * state is guarded by the class's lock.
 */
public class ConversationImpl extends Conversation {
    private static final Map<String, Map<String, ConversationImpl>> byOwner = new HashMap<>();
    /** the SDK's code for a request it can't carry out with those parameters */
    private static final int ERROR_INVALID = 871301;

    protected ConversationType type = ConversationType.single;
    protected Object targetInfo;
    protected String targetId;
    protected String targetAppKey;
    /** the title set for the conversation; without one it shows the target's name */
    protected String title;
    private UserInfo2 owner;
    private final List<ChatMessage> messages = new ArrayList<>();
    /** server ids of messages received online, with their times, until a sync covers them */
    private final Map<Long, Long> cachedMsgIds = new LinkedHashMap<>();
    private Message latestMessage;
    private int unreadMsgCnt;
    private String extra = "";
    private long lastMsgDate = System.currentTimeMillis();
    private String id;
    private String appKey;
    private String cacheKey;
    private String displayName;
    private String avatarPath;
    private String msgTableName;
    private String auxTableName;
    private String latestText;
    private ContentType latestType;
    private long lastReadId;
    private long lastUpdateTime;

    /** the signed-in user's conversation with that user, made (with the account) when missing */
    public static ConversationImpl createSingle(String userName, String appKey) {
        UserInfo me = JMessageClient.getMyInfo();
        if (me == null || userName == null || userName.isEmpty()) return null;
        return obtainSingle((UserInfo2) me, UserInfo2.obtain(userName, appKey));
    }

    /** the owner's conversation with the target, or null */
    public static ConversationImpl getSingle(String ownerName, String targetName) {
        synchronized (ConversationImpl.class) {
            Map<String, ConversationImpl> own = byOwner.get(ownerName);
            return own != null ? own.get(targetName) : null;
        }
    }

    /** the owner's conversation with the target, made when missing */
    public static ConversationImpl obtainSingle(UserInfo2 owner, UserInfo2 target) {
        synchronized (ConversationImpl.class) {
            Map<String, ConversationImpl> own = byOwner.get(owner.getUserName());
            if (own == null) {
                own = new LinkedHashMap<>();
                byOwner.put(owner.getUserName(), own);
            }
            ConversationImpl conversation = own.get(target.getUserName());
            if (conversation == null) {
                conversation = new ConversationImpl();
                conversation.owner = owner;
                conversation.targetInfo = target;
                conversation.targetId = target.getUserName();
                conversation.targetAppKey = target.getAppKey();
                own.put(target.getUserName(), conversation);
            }
            return conversation;
        }
    }

    /** the owner's conversations, the one with the newest message first */
    public static List<Conversation> getConversations(String ownerName) {
        synchronized (ConversationImpl.class) {
            List<Conversation> list = new ArrayList<>();
            Map<String, ConversationImpl> own = byOwner.get(ownerName);
            if (own != null) list.addAll(own.values());
            Collections.sort(list, new Comparator<Conversation>() {
                @Override
                public int compare(Conversation a, Conversation b) {
                    return Long.compare(b.getLastMsgDate(), a.getLastMsgDate());
                }
            });
            return list;
        }
    }

    /** removes the owner's conversation with the target and its messages */
    public static boolean deleteSingle(String ownerName, String targetName) {
        synchronized (ConversationImpl.class) {
            Map<String, ConversationImpl> own = byOwner.get(ownerName);
            return own != null && own.remove(targetName) != null;
        }
    }

    /** the user whose conversation this is */
    public UserInfo2 getOwner() {
        return owner;
    }

    /** keeps a message (the owner's copy) in the conversation, as its newest */
    public Message saveMessage(ChatMessage message) {
        synchronized (ConversationImpl.class) {
            if (!messages.contains(message)) messages.add(message);
            message.setConversation(this);
            latestMessage = message;
            lastMsgDate = Math.max(lastMsgDate, message.getCreateTime());
            return message;
        }
    }

    public boolean addUnreadCount(int count) {
        synchronized (ConversationImpl.class) {
            unreadMsgCnt += count;
            return true;
        }
    }

    /**
     * Keeps a message made from the server's copy, unless one of its server id is kept already
     * (that one is returned then); counted as unread when unread.
     */
    public ChatMessage appendMessage(ChatMessage message, boolean unread) {
        synchronized (ConversationImpl.class) {
            Long serverId = message.getServerMessageId();
            ChatMessage kept = serverId != null ? findByServerMessageId(serverId) : null;
            if (kept != null) return kept;
            saveMessage(message);
            if (unread) addUnreadCount(1);
            return message;
        }
    }

    /** a received message (of the server, e.g. a group event) kept in the conversation */
    public Message createReceiveMessage(MessageContent content, String fromId, String fromName, String fromAppKey,
                                        long createTime, long serverMessageId, String rawMessage) {
        ChatMessage message = new ChatMessage();
        message.init();
        message.setContent(content);
        message.setDirect(MessageDirect.receive);
        message.setStatus(MessageStatus.receive_success);
        message.setFromId(fromId);
        message.setFromName(fromName);
        message.setFromAppKey(fromAppKey);
        message.setTargetType(type);
        message.setTargetID(targetId);
        message.setTargetAppKey(targetAppKey);
        message.setTargetInfo(targetInfo);
        message.setCreateTime(createTime);
        message.setServerMessageId(serverMessageId);
        message.rawMessage = rawMessage;
        saveMessage(message);
        return message;
    }

    /**
     * Keeps the messages of a roaming sync (oldest first) that are not kept yet, and counts
     * unreadCount more unread ones.
     */
    public Task<Boolean> syncRoamingMessages(long syncKey, List<ChatMessage> synced, Collection<Long> newIds,
                                             Collection<Long> newGroupIds, ChatMessage latest, int unreadCount) {
        synchronized (ConversationImpl.class) {
            for (ChatMessage message : synced) appendMessage(message, false);
            addUnreadCount(unreadCount);
        }
        return Task.forResult(Boolean.TRUE);
    }

    /** notes a message received online (its server id and time) until a sync covers it */
    public Task<Long> addCachedMsgId(long serverId, long time) {
        synchronized (ConversationImpl.class) {
            cachedMsgIds.put(serverId, time);
        }
        return Task.forResult(serverId);
    }

    public void removeCachedIds(Collection<Long> serverIds) {
        synchronized (ConversationImpl.class) {
            cachedMsgIds.keySet().removeAll(serverIds);
        }
    }

    /** the message of that server id, or null */
    public Message getMessage(long serverMessageId) {
        return findByServerMessageId(serverMessageId);
    }

    public ChatMessage findByServerMessageId(long serverMessageId) {
        synchronized (ConversationImpl.class) {
            for (ChatMessage message : messages) {
                Long id = message.getServerMessageId();
                if (id != null && id == serverMessageId) return message;
            }
            return null;
        }
    }

    @Override
    public ConversationType getType() {
        return type;
    }

    @Override
    public String getTargetId() {
        return targetId;
    }

    @Override
    public String getTargetAppKey() {
        return targetAppKey;
    }

    public void setType(ConversationType type) {
        this.type = type;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setTargetAppKey(String targetAppKey) {
        this.targetAppKey = targetAppKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    /** the conversation's id as stored */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getTitle() {
        return title != null && !title.isEmpty() ? title : resolveDisplayName();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /** the name to show without a title: the target's name, else the display name or target id */
    protected String resolveDisplayName() {
        Object info = getTargetInfo();
        if (info instanceof UserInfo) return ((UserInfo) info).getDisplayName();
        if (info instanceof GroupInfoImpl) {
            GroupInfoImpl group = (GroupInfoImpl) info;
            String name = group.getGroupName();
            return name != null && !name.isEmpty() ? name : group.getDefaultName(targetId);
        }
        return displayName != null && !displayName.isEmpty() ? displayName : targetId;
    }

    /** the target (user or group); one not set is looked up in the SDK's caches */
    @Override
    public Object getTargetInfo() {
        if (targetInfo == null && targetId != null) {
            if (type == ConversationType.single) {
                targetInfo = UserInfoCache.getInstance().getUserByAppKey(targetAppKey, targetId);
            } else if (type == ConversationType.group) {
                targetInfo = AnnouncementCache.getInstance().getGroup(Long.parseLong(targetId));
            }
        }
        return targetInfo;
    }

    /** whether the signed-in user silenced the target's notifications */
    public boolean isNoDisturb() {
        Object info = getTargetInfo();
        if (info instanceof UserInfo) return ((UserInfo) info).getNoDisturb() == 1;
        return info instanceof GroupInfo && ((GroupInfo) info).getNoDisturb() == 1;
    }

    /** the target's avatar, else the one at the avatar path */
    @Override
    public File getAvatarFile() {
        File file = null;
        if (targetInfo instanceof UserInfo) file = ((UserInfo) targetInfo).getAvatarFile();
        if (targetInfo instanceof GroupInfoImpl) file = ((GroupInfoImpl) targetInfo).getAvatarFile();
        if (file == null && avatarPath != null && new File(avatarPath).isFile()) file = new File(avatarPath);
        return file;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    /** the name of the table of the conversation's messages */
    public String getMsgTableName() {
        return msgTableName;
    }

    public void setMsgTableName(String msgTableName) {
        this.msgTableName = msgTableName;
    }

    /** the name of the table of the conversation's message keys */
    public String getAuxTableName() {
        return auxTableName;
    }

    public void setAuxTableName(String auxTableName) {
        this.auxTableName = auxTableName;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    @Override
    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra == null ? "" : extra;
    }

    @Override
    public boolean updateConversationExtra(String extra) {
        this.extra = extra == null ? "" : extra;
        return true;
    }

    @Override
    public Message getLatestMessage() {
        synchronized (ConversationImpl.class) {
            return latestMessage;
        }
    }

    public void setLatestMessage(Message latestMessage) {
        synchronized (ConversationImpl.class) {
            this.latestMessage = latestMessage;
        }
    }

    public void setLatestType(ContentType latestType) {
        this.latestType = latestType;
    }

    /** the newest message's text as stored, for a conversation whose messages are not loaded */
    public void setLatestText(String latestText) {
        this.latestText = latestText;
    }

    @Override
    public String getLatestText() {
        Message latest = getLatestMessage();
        if (latest == null) return latestText == null ? "" : latestText;
        switch (latest.getContentType()) {
            case text:
                return ((TextContent) latest.getContent()).getText();
            case image:
                return "[图片]";
            case voice:
                return "[语音]";
            case location:
                return "[位置]";
            case video:
                return "[视频]";
            case file:
                return "[文件]";
            case custom:
                return "[自定义消息]";
            case prompt:
                return ((PromptContent) latest.getContent()).getPromptText();
            default:
                return "";
        }
    }

    @Override
    public long getLastMsgDate() {
        synchronized (ConversationImpl.class) {
            return lastMsgDate;
        }
    }

    public void setLastMsgDate(long lastMsgDate) {
        synchronized (ConversationImpl.class) {
            this.lastMsgDate = lastMsgDate;
        }
    }

    /** the time up to which the signed-in user read the conversation */
    public long getLastReadId() {
        return lastReadId;
    }

    public void setLastReadId(long lastReadId) {
        this.lastReadId = lastReadId;
    }

    @Override
    public int getUnReadMsgCnt() {
        synchronized (ConversationImpl.class) {
            return unreadMsgCnt;
        }
    }

    @Override
    public boolean setUnReadMessageCnt(int count) {
        synchronized (ConversationImpl.class) {
            unreadMsgCnt = count;
            return true;
        }
    }

    public void setUnreadMsgCnt(int count) {
        setUnReadMessageCnt(count);
    }

    public void setUnReadMsgCnt(int count) {
        setUnReadMessageCnt(count);
    }

    /** counts the unread received messages (those after the last read time) as the unread count */
    public int countUnreadMessages() {
        synchronized (ConversationImpl.class) {
            int count = 0;
            for (ChatMessage message : messages) {
                if (message.getDirect() == MessageDirect.receive && !message.haveRead()
                        && message.getCreateTime() > lastReadId) count++;
            }
            unreadMsgCnt = count;
            return count;
        }
    }

    /** marks the messages of those server ids read */
    public boolean markMessagesRead(Collection<Long> serverIds) {
        synchronized (ConversationImpl.class) {
            for (ChatMessage message : messages) {
                if (serverIds.contains(message.getServerMessageId())) message.setHaveRead(1);
            }
            return true;
        }
    }

    /** sets the unreceipt counts of the sent messages the receipts name, unless older than theirs */
    public Task<Void> updateReceipts(Collection<ImResponseProto.ReceiptEntry> receipts) {
        for (ImResponseProto.ReceiptEntry receipt : receipts) {
            ChatMessage message = findByServerMessageId(receipt.getServerMessageId());
            if (message != null) updateUnreceiptCount(message, receipt.getUnreceiptCount(), receipt.getUnreceiptMtime());
        }
        return Task.forResult(null);
    }

    @Override
    public boolean resetUnreadCount() {
        synchronized (ConversationImpl.class) {
            unreadMsgCnt = 0;
            for (ChatMessage message : messages) message.markRead();
            return true;
        }
    }

    @Override
    public Message getMessage(int id) {
        synchronized (ConversationImpl.class) {
            for (ChatMessage message : messages) {
                if (message.getId() == id) return message;
            }
            return null;
        }
    }

    @Override
    public List<Message> getAllMessage() {
        synchronized (ConversationImpl.class) {
            return new ArrayList<Message>(messages);
        }
    }

    @Override
    public List<Message> getMessagesFromNewest(int offset, int limit) {
        synchronized (ConversationImpl.class) {
            List<Message> page = new ArrayList<>();
            for (int i = messages.size() - 1 - Math.max(offset, 0); i >= 0 && page.size() < limit; i--) {
                page.add(messages.get(i));
            }
            return page;
        }
    }

    @Override
    public boolean deleteMessage(int id) {
        synchronized (ConversationImpl.class) {
            for (Iterator<ChatMessage> it = messages.iterator(); it.hasNext(); ) {
                ChatMessage message = it.next();
                if (message.getId() == id) {
                    it.remove();
                    if (message == latestMessage) {
                        latestMessage = messages.isEmpty() ? null : messages.get(messages.size() - 1);
                    }
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public Message createSendMessage(MessageContent content) {
        if (content == null) return null;
        ChatMessage message = new ChatMessage();
        message.init();
        message.setContent(content);
        message.setDirect(MessageDirect.send);
        message.setStatus(MessageStatus.created);
        message.setFromUser(owner);
        message.setTarget((UserInfo2) targetInfo);
        saveMessage(message);
        return message;
    }

    @Override
    public Message createSendMessage(MessageContent content, List<UserInfo> atList, String customFromName) {
        return createSendMessage(content);
    }

    @Override
    public Message createSendMessageAtAllMember(MessageContent content, String customFromName) {
        return createSendMessage(content);
    }

    @Override
    public boolean updateMessageExtra(Message message, String key, String value) {
        if (!isKept(message)) return false;
        message.getContent().setStringExtra(key, value);
        return true;
    }

    @Override
    public boolean updateMessageExtra(Message message, String key, Number value) {
        if (!isKept(message)) return false;
        message.getContent().setNumberExtra(key, value);
        return true;
    }

    @Override
    public boolean updateMessageExtra(Message message, String key, Boolean value) {
        if (!isKept(message)) return false;
        message.getContent().setBooleanExtra(key, value);
        return true;
    }

    @Override
    public boolean updateMessageExtras(Message message, Map<String, String> extras) {
        if (!isKept(message)) return false;
        message.getContent().setExtras(extras);
        return true;
    }

    private boolean isKept(Message message) {
        return message != null && message.getContent() != null && getMessage(message.getId()) != null;
    }

    public boolean updateMessageContent(Message message, MessageContent content) {
        if (message == null || content == null) return false;
        ChatMessage chatMessage = (ChatMessage) message;
        chatMessage.setContentType(content.getContentType());
        chatMessage.setContentTypeString(content.getContentType().toString());
        chatMessage.setContent(content);
        return true;
    }

    public boolean updateMessageStatus(Message message, MessageStatus status) {
        if (message == null || status == null) return false;
        ((ChatMessage) message).setStatus(status);
        return true;
    }

    public boolean updateMessageTime(Message message, long time) {
        if (message == null) return false;
        ((ChatMessage) message).setCreateTime(time);
        return true;
    }

    public boolean updateServerMessageId(Message message, Long serverId) {
        if (message == null || serverId == null || serverId <= 0) return false;
        ((ChatMessage) message).setServerMessageId(serverId);
        return true;
    }

    /** sets the message's unreceipt count as of that server time, unless it has a newer one */
    public boolean updateUnreceiptCount(Message message, int unreceiptCount, long mtime) {
        ChatMessage chatMessage = (ChatMessage) message;
        synchronized (ConversationImpl.class) {
            if (chatMessage == null || mtime <= chatMessage.getUnreceiptMtime()) return false;
            chatMessage.setUnreceiptCnt(unreceiptCount);
            chatMessage.setUnreceiptMtime(mtime);
            return true;
        }
    }

    /**
     * Retracts a message the owner sent: it and the receiver's copy show a retract prompt in place
     * of their content. The callback runs on the main thread.
     */
    @Override
    public void retractMessage(Message message, BasicCallback callback) {
        int code = ERROR_INVALID;
        String desc = "Message cannot be retracted";
        synchronized (ConversationImpl.class) {
            ChatMessage sent = message instanceof ChatMessage ? (ChatMessage) message : null;
            if (sent != null && sent.getConversation() == this && sent.getDirect() == MessageDirect.send
                    && sent.getServerMessageId() != null) {
                updateMessageContent(sent, new PromptContent("你撤回了一条消息", PromptContent.PromptType.message_retract));
                ConversationImpl theirs = owner != null ? getSingle(targetId, owner.getUserName()) : null;
                ChatMessage copy = theirs != null ? theirs.findByServerMessageId(sent.getServerMessageId()) : null;
                if (copy != null) {
                    updateMessageContent(copy, new PromptContent(owner.getDisplayName() + "撤回了一条消息",
                            PromptContent.PromptType.message_retract));
                }
                code = 0;
                desc = "Success";
            }
        }
        ChatMessage.reply(callback, code, desc);
    }
}
