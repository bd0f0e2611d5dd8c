package cn.zensaro.biz.conversation2;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.api.options.MessageSendingOptions;
import cn.jpush.im.api.BasicCallback;
import cn.zensaro.biz.BizSettings;
import cn.zensaro.support.google.gson.GsonBuilder;
import cn.zensaro.support.google.gson.JsonElement;
import cn.zensaro.support.google.gson.JsonParser;
import cn.zensaro.support.google.gson.annotations.Expose;
import cn.zensaro.support.google.gson.annotations.SerializedName;

/**
 * The IM client's message model, the implementation of the API type Message. Each user's
 * conversation keeps its own copy of a message (its own local id); the copies share the server
 * message id given at sending. The fields marked for JSON make up the message's wire form
 * (toJson, and the SDK's parsing of received messages).
 */
public class ChatMessage extends Message implements Cloneable {
    /** the message format this client writes and reads */
    private static final int VERSION = 1;
    /** the id in the at-list that mentions all members */
    private static final long AT_ALL = 0L;
    private static final AtomicInteger lastId = new AtomicInteger();

    /** the message's JSON as received when its content type is not known here */
    public String originalJson;
    /** the message's raw JSON as stored */
    public String rawMessage;

    private int id = lastId.incrementAndGet();
    @Expose @SerializedName("version")
    private int version;
    @Expose @SerializedName("target_type")
    private ConversationType targetType = ConversationType.single;
    @Expose @SerializedName("target_id")
    private String targetID;
    @Expose @SerializedName("target_appkey")
    private String targetAppKey;
    @Expose @SerializedName("target_name")
    private String targetName;
    @Expose @SerializedName("from_id")
    private String fromID;
    @Expose @SerializedName("from_appkey")
    private String fromAppKey;
    @Expose @SerializedName("from_name")
    private String fromName;
    @Expose @SerializedName("set_from_name")
    private Integer fromNameFlag = 0;
    @Expose @SerializedName("sui_mtime")
    private int senderUserInfoMTime;
    @Expose @SerializedName("create_time")
    private long createTime = System.currentTimeMillis();
    @Expose @SerializedName("msg_type")
    private String rawContentType;
    @Expose @SerializedName("msg_body")
    private JsonElement contentJson;
    @Expose @SerializedName("at_list")
    private List<Long> idList;
    private Long serverMessageId;
    private MessageContent content;
    private ContentType contentType;
    private MessageDirect direct = MessageDirect.send;
    private MessageStatus status = MessageStatus.created;
    private UserInfo2 fromUser;
    private Object targetInfo;
    private Integer orderIndex = 0;
    private long unreceiptMtime;
    private BasicCallback sendCompleteCallback;
    private boolean haveRead;
    private int unreceiptCnt;
    private MessageSendingOptions options;
    private ConversationImpl conversation;

    /** readies a message made here: it is of the current format */
    public void init() {
        version = VERSION;
    }

    public int getVersion() {
        return version;
    }

    /** the message in its wire form, the content as its JSON */
    public String toJson() {
        if (content != null) {
            contentJson = new JsonParser().parse(content.toJson());
            rawContentType = getContentType().toString();
        }
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this);
    }

    /** a copy with its own content (and at-list), to change without changing this message */
    @Override
    public Object clone() {
        try {
            ChatMessage copy = (ChatMessage) super.clone();
            if (content != null) {
                MessageContent copied = MessageContent.fromJson(content.toJson(), getContentType());
                if (copied != null) copy.content = copied;
            }
            if (idList != null) copy.idList = new ArrayList<>(idList);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    /** the content's JSON as received */
    public JsonElement getContentJson() {
        return contentJson;
    }

    @Override
    public ContentType getContentType() {
        if (contentType != null) return contentType;
        return content != null ? content.getContentType() : ContentType.unknown;
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    /** the content type's name as received or stored (possibly one not known here) */
    public String getRawContentType() {
        return rawContentType;
    }

    public void setRawContentType(String rawContentType) {
        this.rawContentType = rawContentType;
    }

    public void setContentTypeString(String rawContentType) {
        this.rawContentType = rawContentType;
    }

    public void setContentTypeName(String rawContentType) {
        this.rawContentType = rawContentType;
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

    /** the sender, whose user name, app key and nickname the message carries */
    public void setFromUser(UserInfo2 fromUser) {
        this.fromUser = fromUser;
        if (fromUser == null) return;
        fromID = fromUser.getUserName();
        fromAppKey = fromUser.getAppKey();
        fromName = fromUser.getNickname();
    }

    public String getFromID() {
        return fromID;
    }

    public void setFromId(String fromID) {
        this.fromID = fromID;
    }

    public String getFromAppKey() {
        return fromAppKey;
    }

    public void setFromAppKey(String fromAppKey) {
        this.fromAppKey = fromAppKey;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    /** 1 when the sender set the from name for this message */
    public Integer getFromNameFlag() {
        return fromNameFlag;
    }

    /** the sender's user info modify time when the message was sent */
    public int getSenderUserInfoMTime() {
        return senderUserInfoMTime;
    }

    @Override
    public Object getTargetInfo() {
        return targetInfo;
    }

    public void setTargetInfo(Object targetInfo) {
        this.targetInfo = targetInfo;
    }

    /** the conversation's target (for a single chat the other user, else the group), with its ids */
    public void setTarget(Object target) {
        this.targetInfo = target;
        if (target instanceof UserInfo) {
            UserInfo user = (UserInfo) target;
            targetType = ConversationType.single;
            targetID = user.getUserName();
            targetAppKey = user.getAppKey();
            targetName = user.getNickname();
        } else if (target instanceof GroupInfo) {
            targetType = ConversationType.group;
            targetID = String.valueOf(((GroupInfo) target).getGroupID());
        }
    }

    @Override
    public String getTargetID() {
        return targetID;
    }

    public void setTargetID(String targetID) {
        this.targetID = targetID;
    }

    @Override
    public String getTargetAppKey() {
        return targetAppKey;
    }

    public void setTargetAppKey(String targetAppKey) {
        this.targetAppKey = targetAppKey;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    @Override
    public ConversationType getTargetType() {
        return targetType;
    }

    public void setTargetType(ConversationType targetType) {
        this.targetType = targetType;
    }

    public void setConversationType(ConversationType targetType) {
        this.targetType = targetType;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /** the message's place in its conversation's order */
    public Integer getOrderIndex() {
        return orderIndex;
    }

    public void setOrderIndex(Integer orderIndex) {
        this.orderIndex = orderIndex;
    }

    /** the user ids the message mentions (AT_ALL for all members) */
    public List<Long> getIdList() {
        return idList;
    }

    public void setIdList(List<Long> idList) {
        this.idList = idList;
    }

    public boolean isAtMe() {
        long me = BizSettings.getUid();
        return idList != null && me != AT_ALL && idList.contains(me);
    }

    public boolean isAtAll() {
        return idList != null && idList.contains(AT_ALL);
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

    /** sets the read flag (1 read, 0 not) as stored, without reporting it */
    public void setHaveRead(int haveRead) {
        this.haveRead = haveRead != 0;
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

    /** the server time of the unreceipt count */
    public long getUnreceiptMtime() {
        return unreceiptMtime;
    }

    public void setUnreceiptMtime(long unreceiptMtime) {
        this.unreceiptMtime = unreceiptMtime;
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

    static void reply(final BasicCallback callback, final int code, final String message) {
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(code, message);
            }
        });
    }
}
