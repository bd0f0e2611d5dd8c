/*
 * Builds a SendMessage body from the target id, the JSON as UTF-8 text and the sending options.
 * Both replies and timeouts go through onReply, so the send result is reported to MessageRequest
 * in every case. finish runs first, so the callback fires before that report.
 */
package cn.zensaro.biz.dispatch.tasks;

import cn.zensaro.biz.protocol.proto.message.NotificationOptions;
import cn.zensaro.biz.protocol.proto.message.SendFlags;
import cn.zensaro.biz.protocol.proto.message.SendMessage;
import cn.zensaro.biz.protocol.proto.message.TextBody;
import cn.zensaro.biz.request.MessageRequest;
import cn.zensaro.support.google.protobuf.MessageLite;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.options.MessageSendingOptions;

/**
 * Sends a message's JSON to a group or chat room; the reply (or timeout) sets the message's status. Single
 * messages go through biz.request.SendMessageTask (command 3).
 */
public abstract class SendMessageTask extends CommandTask {

    private final long targetId;
    private final String json;
    private final MessageSendingOptions options;
    private final Message message;

    SendMessageTask(int command, long targetId, String json, long uid, long requestId,
                    MessageSendingOptions options, Message message) {
        super(command, uid, requestId);
        this.targetId = targetId;
        this.json = json;
        // Null options fall back to a default MessageSendingOptions, so buildBody reads them
        // without null checks.
        this.options = options == null ? new MessageSendingOptions() : options;
        this.message = message;
    }

    @Override
    protected MessageLite buildBody() {
        NotificationOptions notification = NotificationOptions.newBuilder()
                .setCustomNotificationEnabled(options.isCustomNotficationEnabled())
                .setNotificationText(utf8(options.getNotificationText()))
                .setNotificationTitle(utf8(options.getNotificationTitle())).build();
        // The send flags invert the options. Retaining offline false gives noOffline true, and
        // showing notifications false gives noNotification true. The read-receipt setting is
        // copied unchanged.
        SendFlags flags = SendFlags.newBuilder().setNoOffline(!options.isRetainOffline())
                .setNoNotification(!options.isShowNotification()).setNeedReceipt(options.isNeedReadReceipt()).build();
        return SendMessage.newBuilder().setTargetId(targetId)
                .setTextBody(TextBody.newBuilder().setText(utf8(json)).setNotification(notification))
                .setFlags(flags).build();
    }

    @Override
    protected void onReply(int code, String desc) {
        finish(code, desc);
        MessageRequest.reportSendResult(message, code, desc);
    }

    @Override
    public void onTimeout() {
        // Unlike the base task, a timeout goes through onReply with code 871201, so the message's
        // send result is also updated.
        onReply(871201, TIMEOUT_MESSAGE);
    }
}
