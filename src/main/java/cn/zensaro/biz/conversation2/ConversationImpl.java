package cn.zensaro.biz.conversation2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

/**
 * The IM client's conversation model, the implementation of the API type Conversation: one
 * user's (the owner's) side of a single chat with another user (the target), with its messages
 * oldest first, its unread count and its extra. The conversations of every account are kept here
 * by owner and target user name. All state is guarded by the class's lock.
 */
public class ConversationImpl extends Conversation {
    private static final Map<String, Map<String, ConversationImpl>> byOwner = new HashMap<>();

    protected ConversationType type = ConversationType.single;
    protected Object targetInfo;
    protected String targetId;
    protected String targetAppKey;
    private UserInfo2 owner;
    private final List<ChatMessage> messages = new ArrayList<>();
    private int unreadMsgCnt;
    private String extra = "";
    private long lastMsgDate = System.currentTimeMillis();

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
    public void saveMessage(ChatMessage message) {
        synchronized (ConversationImpl.class) {
            messages.add(message);
            message.setConversation(this);
            lastMsgDate = Math.max(lastMsgDate, message.getCreateTime());
        }
    }

    public void addUnreadCount(int count) {
        synchronized (ConversationImpl.class) {
            unreadMsgCnt += count;
        }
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

    @Override
    public String getTitle() {
        return ((UserInfo) targetInfo).getDisplayName();
    }

    @Override
    public Object getTargetInfo() {
        return targetInfo;
    }

    @Override
    public File getAvatarFile() {
        return ((UserInfo) targetInfo).getAvatarFile();
    }

    @Override
    public String getExtra() {
        return extra;
    }

    @Override
    public boolean updateConversationExtra(String extra) {
        this.extra = extra == null ? "" : extra;
        return true;
    }

    @Override
    public Message getLatestMessage() {
        synchronized (ConversationImpl.class) {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }

    @Override
    public String getLatestText() {
        Message latest = getLatestMessage();
        if (latest == null) return "";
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

    @Override
    public int getUnReadMsgCnt() {
        synchronized (ConversationImpl.class) {
            return unreadMsgCnt;
        }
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
                if (it.next().getId() == id) {
                    it.remove();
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
        if (message == null || message.getContent() == null || getMessage(message.getId()) == null) return false;
        message.getContent().setStringExtra(key, value);
        return true;
    }
}
