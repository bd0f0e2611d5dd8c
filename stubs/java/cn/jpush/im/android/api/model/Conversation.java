/*
 * Stand-in for the IM SDK's (JMessage) conversation model: the abstract API type that the
 * project's cn.zensaro.biz.conversation2.ConversationImpl implements. A single conversation is
 * one user's side of a chat with another user; its messages are kept oldest first.
 */
package cn.jpush.im.android.api.model;

import java.util.List;
import java.util.Map;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.api.BasicCallback;
import cn.zensaro.biz.conversation2.ConversationImpl;

public abstract class Conversation {

    /**
     * The signed-in user's conversation with the user of that name, made when it does not exist
     * yet (with the user's account record, as the server would); null when nobody is signed in.
     */
    public static Conversation createSingleConversation(String userName) {
        return createSingleConversation(userName, null);
    }

    public static Conversation createSingleConversation(String userName, String appKey) {
        return ConversationImpl.createSingle(userName, appKey);
    }

    public abstract ConversationType getType();

    /** the other user's user name */
    public abstract String getTargetId();

    public abstract String getTargetAppKey();

    /** the other user's display name */
    public abstract String getTitle();

    /** the other user, as a UserInfo */
    public abstract Object getTargetInfo();

    /** the other user's avatar on this device, or null */
    public abstract java.io.File getAvatarFile();

    public abstract String getExtra();

    public abstract boolean updateConversationExtra(String extra);

    /** the newest message, or null for a conversation without messages */
    public abstract Message getLatestMessage();

    /** a short text of the newest message for lists: its text, or a tag of its kind */
    public abstract String getLatestText();

    /** the time of the newest message (of the conversation's making while it has none) */
    public abstract long getLastMsgDate();

    public abstract int getUnReadMsgCnt();

    /** sets the unread count to that number */
    public abstract boolean setUnReadMessageCnt(int count);

    /** sets the unread count to 0 and marks the received messages read (sending their receipts) */
    public abstract boolean resetUnreadCount();

    public abstract Message getMessage(int id);

    /** all messages, oldest first */
    public abstract List<Message> getAllMessage();

    /** up to limit messages, newest first, skipping the offset newest ones */
    public abstract List<Message> getMessagesFromNewest(int offset, int limit);

    public abstract boolean deleteMessage(int id);

    /** a new message of this user to the target, kept in the conversation; send it with JMessageClient */
    public abstract Message createSendMessage(MessageContent content);

    /** as createSendMessage(content); a single chat has no members to mention */
    public abstract Message createSendMessage(MessageContent content, List<UserInfo> atList, String customFromName);

    /** as createSendMessage(content); a single chat has no members to mention */
    public abstract Message createSendMessageAtAllMember(MessageContent content, String customFromName);

    /** sets a string extra of the message's content on this device only */
    public abstract boolean updateMessageExtra(Message message, String key, String value);

    /** sets a number extra of the message's content on this device only */
    public abstract boolean updateMessageExtra(Message message, String key, Number value);

    /** sets a boolean extra of the message's content on this device only */
    public abstract boolean updateMessageExtra(Message message, String key, Boolean value);

    /** sets these string extras of the message's content on this device only */
    public abstract boolean updateMessageExtras(Message message, Map<String, String> extras);

    /** retracts a message this user sent: it shows a prompt in its place for both users */
    public abstract void retractMessage(Message message, BasicCallback callback);
}
