package cn.zensaro.biz.conversation2;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicInteger;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.api.options.MessageSendingOptions;
import cn.jpush.im.api.BasicCallback;

/**
 * The IM client's message model, the implementation of the API type Message. Each user's
 * conversation keeps its own copy of a message (its own local id); the copies share the server
 * message id given at sending.
 */
public class ChatMessage extends Message {
    private static final AtomicInteger lastId = new AtomicInteger();

    private final int id = lastId.incrementAndGet();
    private Long serverMessageId;
    private MessageContent content;
    private MessageDirect direct = MessageDirect.send;
    private MessageStatus status = MessageStatus.created;
    private UserInfo2 fromUser;
    private UserInfo2 target;
    private long createTime = System.currentTimeMillis();
    private BasicCallback sendCompleteCallback;
    private boolean haveRead;
    private int unreceiptCnt;
    private MessageSendingOptions options;
    private ConversationImpl conversation;

    @Override
    public int getId() {
        return id;
    }

    @Override
    public Long getServerMessageId() {
        return serverMessageId;
    }

    public void setServerMessageId(Long serverMessageId) {
        this.serverMessageId = serverMessageId;
    }

    @Override
    public MessageContent getContent() {
        return content;
    }

    public void setContent(MessageContent content) {
        this.content = content;
    }

    @Override
    public ContentType getContentType() {
        return content != null ? content.getContentType() : ContentType.unknown;
    }

    @Override
    public MessageDirect getDirect() {
        return direct;
    }

    public void setDirect(MessageDirect direct) {
        this.direct = direct;
    }

    @Override
    public MessageStatus getStatus() {
        return status;
    }

    public void setStatus(MessageStatus status) {
        this.status = status;
    }

    @Override
    public UserInfo getFromUser() {
        return fromUser;
    }

    public void setFromUser(UserInfo2 fromUser) {
        this.fromUser = fromUser;
    }

    @Override
    public Object getTargetInfo() {
        return target;
    }

    /** the conversation's target: for a single chat the other user */
    public void setTarget(UserInfo2 target) {
        this.target = target;
    }

    @Override
    public String getTargetID() {
        return target != null ? target.getUserName() : null;
    }

    @Override
    public String getTargetAppKey() {
        return target != null ? target.getAppKey() : null;
    }

    @Override
    public ConversationType getTargetType() {
        return ConversationType.single;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public void setOnSendCompleteCallback(BasicCallback callback) {
        sendCompleteCallback = callback;
    }

    @Override
    public boolean isSendCompleteCallbackExists() {
        return sendCompleteCallback != null;
    }

    /** runs the send-complete callback, if any, on the main thread */
    public void notifySendComplete(final int responseCode, final String responseMessage) {
        reply(sendCompleteCallback, responseCode, responseMessage);
    }

    @Override
    public boolean haveRead() {
        return haveRead;
    }

    @Override
    public void setHaveRead(BasicCallback callback) {
        markRead();
        reply(callback, 0, "Success");
    }

    /**
     * Marks a received message read; when its sender asked for a read receipt, the sender's copy
     * counts one receiver fewer that has not read it.
     */
    void markRead() {
        synchronized (ConversationImpl.class) {
            if (direct != MessageDirect.receive || haveRead) return;
            haveRead = true;
            if (fromUser == null || conversation == null || serverMessageId == null) return;
            ConversationImpl senders = ConversationImpl.getSingle(fromUser.getUserName(),
                    conversation.getOwner().getUserName());
            ChatMessage original = senders != null ? senders.findByServerMessageId(serverMessageId) : null;
            if (original != null && original.unreceiptCnt > 0) original.unreceiptCnt--;
        }
    }

    @Override
    public int getUnreceiptCnt() {
        return unreceiptCnt;
    }

    public void setUnreceiptCnt(int unreceiptCnt) {
        this.unreceiptCnt = unreceiptCnt;
    }

    public MessageSendingOptions getOptions() {
        return options;
    }

    public void setMessageSendingOptions(MessageSendingOptions options) {
        this.options = options;
    }

    /** the conversation that keeps this copy */
    public ConversationImpl getConversation() {
        return conversation;
    }

    void setConversation(ConversationImpl conversation) {
        this.conversation = conversation;
    }

    private static void reply(final BasicCallback callback, final int code, final String message) {
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(code, message);
            }
        });
    }
}
