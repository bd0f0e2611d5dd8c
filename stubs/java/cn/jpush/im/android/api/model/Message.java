/*
 * Stand-in for the IM SDK's (JMessage) message model: the abstract API type that the project's
 * cn.zensaro.biz.conversation2.ChatMessage implements. Messages are made by a Conversation
 * (createSendMessage) or by JMessageClient.createSingleCustomMessage and sent with
 * JMessageClient.sendMessage.
 */
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.api.BasicCallback;

public abstract class Message {

    /** the message's id on this device (each copy of a message has its own) */
    public abstract int getId();

    /** the id the server gave the message when it was sent (the same for both copies); null before */
    public abstract Long getServerMessageId();

    public abstract MessageContent getContent();

    public abstract ContentType getContentType();

    public abstract MessageDirect getDirect();

    public abstract MessageStatus getStatus();

    /** the user who sent the message */
    public abstract UserInfo getFromUser();

    /** the conversation's target: for a single chat the other user, as a UserInfo */
    public abstract Object getTargetInfo();

    /** the user name of the conversation's target */
    public abstract String getTargetID();

    public abstract String getTargetAppKey();

    public abstract ConversationType getTargetType();

    /** when the message was made, in milliseconds */
    public abstract long getCreateTime();

    /** the callback run (on the main thread) when the message's sending completes */
    public abstract void setOnSendCompleteCallback(BasicCallback callback);

    public abstract boolean isSendCompleteCallbackExists();

    /** for a received message: whether this user has read it */
    public abstract boolean haveRead();

    /** marks a received message read and reports it to the sender, where the sender asked */
    public abstract void setHaveRead(BasicCallback callback);

    /** for a sent message asking for a read receipt: how many receivers have not read it yet */
    public abstract int getUnreceiptCnt();
}
