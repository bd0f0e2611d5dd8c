/*
 * Turns server message payloads, either protobuf content entries or stored packets, into
 * ChatMessage objects. It parses each JSON body, validates it and fills in direction, time, ids,
 * receipt counts and sending options. The batch path, buildMessageList, parses a list of entries
 * and attaches them to one conversation found from the first parsed message. It counts unread ones
 * and hands the time-sorted list to that conversation's roaming sync, resolving to the list only
 * if the sync reports success. The single-message paths, fromProto and fromRecord, parse one
 * payload and append it to its conversation through toSdkMessage, while failures are logged and,
 * for roaming parses, reported as message events with numeric codes.
 */
package cn.zensaro.biz.message.convert;

import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.zensaro.common.task.Continuation;
import cn.zensaro.common.task.Task;
import cn.zensaro.biz.BizSettings;
import cn.zensaro.biz.conversation.ConversationManager;
import cn.zensaro.biz.conversation2.ChatMessage;
import cn.zensaro.biz.conversation2.ConversationImpl;
import cn.zensaro.biz.im.dispatch.ImMessageProto;
import cn.zensaro.biz.dispatch.proto.ImResponseProto;
import cn.zensaro.biz.dispatch.proto.packet.MessagePacket;
import cn.zensaro.biz.notification.NotificationHelper;
import cn.zensaro.biz.util.StringUtils;
import cn.zensaro.biz.util.CallbackUtils.MessageTimeComparator;
import cn.zensaro.broadcast.JsonUtil;
import cn.zensaro.log.Logger;
import cn.zensaro.support.google.gson.JsonElement;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.options.MessageSendingOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Static-only helper; every method shares the decoded strings table for its log tag and log texts.
 */
public final class MessageFactory {
    /**
     * Resolves to null when no entry parses or no conversation is found; otherwise it resolves to
     * the sorted list or to null, depending on the Boolean result of syncRoamingMessages. The
     * conversation is looked up from the first message that parses and reused for every later one,
     * so the batch is treated as belonging to a single conversation. latest tracks the greatest
     * create time seen; on equal times the earlier message in paramList is kept, since the
     * comparison is strict.
     */
    @SuppressWarnings("unchecked")
    public static Task<List<ChatMessage>> buildMessageList(long startUserSyncTag, List<ImMessageProto.ImMessageContentProto> paramList, Map<Long, ImResponseProto.ReceiptEntry> receipt, Collection<Long> permitUserMap, Collection<Long> permitGroupMap) {
        List<ChatMessage> localList = new ArrayList<ChatMessage>();
        long myUid = BizSettings.getUid();
        ConversationImpl bConv = null;
        ChatMessage latest = null;
        int unReadCnt = 0;
        for (ImMessageProto.ImMessageContentProto msgPb : paramList) {

            // Options are rebuilt per entry from that entry's own flags; showNotification is the
            // inverse of the noNotification option.
            MessageSendingOptions msgOption = new MessageSendingOptions();
            msgOption.setShowNotification(!msgPb.getOptions().getNoNotification());
            msgOption.setCustomNotificationEnabled(msgPb.getContent().getNotification().getCustomEnabled());
            msgOption.setNotificationTitle(msgPb.getContent().getNotification().getTitle().toStringUtf8());
            msgOption.setNotificationText(msgPb.getContent().getNotification().getText().toStringUtf8());
            msgOption.setNotificationAtPrefix(msgPb.getContent().getNotification().getAtPrefix().toStringUtf8());

            long msgRuuid = 0L;
            int unreceiptCnt = 0;
            String msgBody;
            MessageDirect direct;
            long msgTime;
            long msgId;
            // Receipt data only applies to messages sent by the current user. When no receipt
            // entry exists for the message id, both values stay 0, and parseMessage then uses the
            // create time as the unreceipt mtime.
            if (msgPb.getFromUid() == myUid) { // message sent by the current user
                ImResponseProto.ReceiptEntry receiptEntry = receipt.get(msgPb.getMsgId());
                if (receiptEntry != null) {
                    unreceiptCnt = receiptEntry.getUnreceiptCount();
                    msgRuuid = receiptEntry.getUnreceiptMtime();
                    Logger.debug(strings[3], strings[22] + unreceiptCnt + strings[20] + msgRuuid);
                }
                msgBody = msgPb.getContent().getBody().toStringUtf8();
                direct = MessageDirect.send;
                msgTime = msgPb.getCreateTime();
                msgId = msgPb.getMsgId();
            } else {
                msgBody = msgPb.getContent().getBody().toStringUtf8();
                direct = MessageDirect.receive;
                msgTime = msgPb.getCreateTime();
                msgId = msgPb.getMsgId();
            }

            // A null result means the body failed validation; the entry is skipped and does not
            // count toward latest or unReadCnt.
            ChatMessage chatMessage = parseMessage(msgBody, direct, msgTime, msgId, unreceiptCnt, msgRuuid, msgOption, true);
            if (chatMessage != null) {
                localList.add(chatMessage);
                if (bConv == null) {
                    bConv = findConversation(chatMessage);
                }
                if (bConv != null) {
                    // A message adds to unReadCnt only when all four conditions hold; for example,
                    // a received text message created after the conversation's last-read id is
                    // still not counted if the contains check fails.
                    if (chatMessage.getDirect() == MessageDirect.receive
                            && ContentType.custom != chatMessage.getContentType()
                            && chatMessage.getCreateTime() > bConv.getLastReadId()
                            && permitUserMap.contains(chatMessage.getServerMessageId())) {
                        unReadCnt++;
                    }
                    chatMessage.setTargetInfo(bConv.getTargetInfo());
                }
                if (latest == null || chatMessage.getCreateTime() > latest.getCreateTime()) {
                    latest = chatMessage;
                }
            }// end of parse msg.
        }
        if (localList.isEmpty()) {
            Logger.error(strings[3], strings[21]);
            return Task.forResult(null);
        }
        if (bConv == null) {
            Logger.error(strings[3], strings[19]);
            return Task.forResult(null);
        }
        // Sorting happens after latest is chosen, so latest does not depend on input order except
        // for ties.
        Collections.sort(localList, new MessageTimeComparator());
        return bConv.syncRoamingMessages(startUserSyncTag, localList, permitUserMap, permitGroupMap, latest, unReadCnt).continueWith(new Continuation<Boolean, List<ChatMessage>>() {
            @Override
            public List<ChatMessage> then(Task<Boolean> task) throws Exception {
                // A null Boolean result is treated the same as false.
                if (task.getResult() != null && task.getResult()) {
                    return localList;
                }
                return null;
            }
        });
    }

    /**
     * Parses one JSON body and returns null on any validation failure; isRoaming only decides
     * whether failures also post a message event. The codes are 871314 for missing fields, 871313
     * for an unsupported version and 871315 for a non-numeric group target. The checks run in
     * order: required fields and a positive version, then version exactly 1, then a numeric target
     * id for group and chatroom targets. Defaults are then filled for a missing target type and
     * app keys, and the given time and id override whatever the JSON carried.
     */
    public static ChatMessage parseMessage(String s, MessageDirect direct, long time, long id, int unreceiptCnt, long unreceiptMtime, MessageSendingOptions options, boolean isRoaming) {
        ChatMessage msg = JsonUtil.fromExposedJson(s, ChatMessage.class);
        if (msg == null) {
            Logger.error(strings[3], strings[13]);
            return null;
        }

        int version = msg.getVersion();
        String toUid = msg.getTargetID();
        String fromUid = msg.getFromID();
        String type = msg.getRawContentType();
        JsonElement content = msg.getContentJson();
        // Version 0 or any missing id, type or content fails here; version 2 passes this check and
        // fails the next one.
        if (version <= 0 || StringUtils.isEmpty(toUid) || StringUtils.isEmpty(fromUid) || type == null || content == null) {
            String errTip = strings[6] + strings[11] + strings[12] + version + strings[9] + toUid + strings[10] + fromUid + strings[15] + type + strings[8] + content;
            Logger.severe(strings[3], errTip);
            if (isRoaming) {
                NotificationHelper.getInstance();
                NotificationHelper.postMessageEvent(871314, strings[11], null);
            }
            return null;
        }

        // only message format version 1 is supported
        if (1 != msg.getVersion()) {
            String errTemplate = strings[6] + strings[7] + strings[12] + version;
            Logger.severe(strings[3], errTemplate);
            if (isRoaming) {
                NotificationHelper.getInstance();
                NotificationHelper.postMessageEvent(871313, strings[7], null);
            }
            return null;
        }

        // Group and chatroom target ids must parse as a long; for example "12345" passes while
        // "abc" makes the method return null. Single targets are not checked.
        if (ConversationType.group == msg.getTargetType() || ConversationType.chatroom == msg.getTargetType()) {
            try {
                Long.parseLong(toUid);
            } catch (NumberFormatException ignore) {
                Logger.severe(strings[3], strings[18]);
                if (isRoaming) {
                    NotificationHelper.getInstance();
                    NotificationHelper.postMessageEvent(871315, strings[2], null);
                }
                return null;
            }
        }

        ConversationType targetType = msg.getTargetType();
        String toAppKey = msg.getTargetAppKey();
        String fromAppKey = msg.getFromAppKey();

        // A missing target type falls back to single, so the target app key default below applies
        // to it too.
        if (targetType == null) {
            Logger.warn(strings[3], strings[14]);
            msg.setTargetType(ConversationType.single);
            targetType = ConversationType.single;
        }
        if (targetType == ConversationType.single && StringUtils.isEmpty(toAppKey)) {
            toAppKey = JCoreInterface.getAppKey();
            msg.setTargetAppKey(toAppKey);
        }

        if (StringUtils.isEmpty(fromAppKey)) {
            Logger.warn(strings[3], strings[16]);
            msg.setFromAppKey(JCoreInterface.getAppKey());
        }

        msg.setCreateTime(time);
        msg.setServerMessageId(id);

        // An unrecognized type name does not reject the message: it becomes ContentType.unknown
        // and the raw JSON is kept in originalJson, while the raw type string is still stored.
        ContentType cType = null;
        try {
            cType = ContentType.valueOf(type);
        } catch (IllegalArgumentException ignore) {
            Logger.error(strings[3], strings[17]);
            cType = ContentType.unknown;
            msg.originalJson = s;
        }
        msg.setContentType(cType);

        msg.setRawContentType(type);
        msg.setContent(MessageContent.fromJson(content, cType));

        msg.setDirect(direct);
        msg.setMessageSendingOptions(options);

        // For sent messages an unreceipt mtime of 0 means none was supplied, so the create time is
        // used instead; for example, time 1000 with mtime 0 gives 1000.
        if (direct == MessageDirect.send) {
            msg.setStatus(MessageStatus.send_success);
            msg.setUnreceiptCnt(unreceiptCnt);
            msg.setUnreceiptMtime(0L != unreceiptMtime ? unreceiptMtime : time);
        } else { // receive message
            // For received one-to-one messages the target is rewritten to the sender, so the
            // message is filed under the peer's conversation rather than under the current user's
            // id.
            if (targetType == ConversationType.single) {
                msg.setTargetAppKey(msg.getFromAppKey());
                msg.setTargetID(msg.getFromID());
                msg.setTargetName(msg.getFromName());
            }
            // Content that needs downloading on receipt starts in receive_fail status; everything
            // else, including null content, is receive_success.
            if (msg.getContent() != null && msg.getContent().needAutoDownloadWhenRecv()) {
                msg.setStatus(MessageStatus.receive_fail);
            } else {
                msg.setStatus(MessageStatus.receive_success);
            }
        }

        return msg;
    }

    /**
     * Appends a parsed message to its conversation and returns the stored message, which the
     * return type shows is a ChatMessage usable as a Message. The unread flag passed to
     * appendMessage is true for a received, non-custom message created after the conversation's
     * last-read id.
     */
    private static cn.jpush.im.android.api.model.Message toSdkMessage(ChatMessage msg) {
        if (msg == null) return null;
        ConversationImpl bConv = findConversation(msg);
        if (bConv == null) {
            Logger.error(strings[3], strings[19]);
            return null;
        }
        ChatMessage resMsg = bConv.appendMessage(msg, msg.getDirect() == MessageDirect.receive && msg.getContentType() != ContentType.custom && msg
                .getCreateTime() > bConv.getLastReadId());
        if (resMsg != null) resMsg.setTargetInfo(bConv.getTargetInfo());
        return resMsg;
    }

    /**
     * Uses the packet's create time both as the message time and as the unreceipt mtime, and
     * passes no sending options. A null packet, an empty body or an exception from parsing or
     * appending each post event 871315 and return null. A null result from parseMessage or
     * toSdkMessage is returned without that event.
     */
    public static cn.jpush.im.android.api.model.Message fromRecord(MessagePacket record, int unreceiptCnt) {
        String errId;
        if (record != null) {
            // Direction is decided only by comparing the sender uid with the current user's uid.
            MessageDirect direct = record.getFromUid() == BizSettings.getUid() ? MessageDirect.send : MessageDirect.receive;
            String msgJson = record.getContent().toStringUtf8();
            if (!TextUtils.isEmpty(msgJson)) {
                try {
                    Logger.debug(strings[3], strings[5] + msgJson);
                    ChatMessage msg = parseMessage(msgJson, direct, record.getCreateTime(), record.getMsgId(), unreceiptCnt, record.getCreateTime(), null, true);
                    cn.jpush.im.android.api.model.Message resMsg = toSdkMessage(msg);
                    Logger.debug(strings[3], strings[0] + resMsg);
                    return resMsg;
                } catch (Exception e) {
                    Logger.errorWithCause(strings[3], strings[4] + e.getMessage(), e);
                    NotificationHelper.getInstance();
                    errId = strings[2];
                }
            } else {
                Logger.severe(strings[3], strings[1]);
                NotificationHelper.getInstance();
                errId = strings[2];
            }
        } else {
            Logger.severe(strings[3], strings[1]);
            NotificationHelper.getInstance();
            errId = strings[2];
        }
        NotificationHelper.postMessageEvent(871315, errId, null);
        return null;
    }

    /**
     * Follows the same flow as fromRecord, but the body comes from the content entry and the
     * sending options are built from the entry's notification settings, as in buildMessageList.
     */
    public static cn.jpush.im.android.api.model.Message fromProto(ImMessageProto.ImMessageContentProto response, int unreceiptCnt) {
        String errId;
        if (response != null) {
            MessageDirect direct = response.getFromUid() == BizSettings.getUid() ? MessageDirect.send : MessageDirect.receive;
            String msgJson = response.getContent().getBody().toStringUtf8();
            if (!TextUtils.isEmpty(msgJson)) {
                try {
                    Logger.debug(strings[3], strings[5] + msgJson);
                    MessageSendingOptions msgOption = new MessageSendingOptions();
                    msgOption.setShowNotification(!response.getOptions().getNoNotification());
                    msgOption.setCustomNotificationEnabled(response.getContent().getNotification().getCustomEnabled());
                    msgOption.setNotificationTitle(response.getContent().getNotification().getTitle().toStringUtf8());
                    msgOption.setNotificationText(response.getContent().getNotification().getText().toStringUtf8());
                    msgOption.setNotificationAtPrefix(response.getContent().getNotification().getAtPrefix().toStringUtf8());
                    ChatMessage msg = parseMessage(msgJson, direct, response.getCreateTime(), response.getMsgId(), unreceiptCnt, response.getCreateTime(), msgOption, true);
                    cn.jpush.im.android.api.model.Message resMsg = toSdkMessage(msg);
                    Logger.debug(strings[3], strings[0] + resMsg);
                    return resMsg;
                } catch (Exception e) {
                    Logger.errorWithCause(strings[3], strings[4] + e.getMessage(), e);
                    NotificationHelper.getInstance();
                    errId = strings[2];
                }
            } else {
                Logger.severe(strings[3], strings[1]);
                NotificationHelper.getInstance();
                errId = strings[2];
            }
        } else {
            Logger.severe(strings[3], strings[1]);
            NotificationHelper.getInstance();
            errId = strings[2];
        }
        NotificationHelper.postMessageEvent(871315, errId, null);
        return null;
    }

    /**
     * Gets or creates the conversation for the message's target and sets its display name. For
     * one-to-one chats that name is the target name on sent messages and the sender name on
     * received ones, while other target types take the target name. Returns null only when the
     * manager returns null.
     */
    private static ConversationImpl findConversation(ChatMessage msg) {
        String uIdOrGid = msg.getTargetID();
        String name = msg.getTargetName();
        String appKey = msg.getTargetAppKey();
        ConversationType type = msg.getTargetType();
        ConversationImpl bConv = ConversationManager.getInstance().getOrCreateConversationWithExtras(type, uIdOrGid, appKey, name, msg.getCreateTime());
        if (bConv == null) return null;
        if (type == ConversationType.single) {
            bConv.setDisplayName(msg.getDirect() == MessageDirect.send ? name : msg.getFromName());
        } else {
            bConv.setDisplayName(name);
        }
        return bConv;
    }

    /**
     * Filled once by the static initializer; methods read entries by fixed index, with index 3
     * serving as the log tag throughout.
     */
    private static final String[] strings;

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", ""
        };
        // Each entry is decoded once at class load, so the table is ready before any static method
        // runs.
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            decoded[i] = decode(encoded[i]);
        }
        strings = decoded;
    }

    // XORs every character with a repeating five-value key.
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends only on the position modulo 5; for example, the character at index 7
            // uses case 2, key 71, and index 10 wraps back to key 96.
            switch (i % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 94;
                    break;
                default:
                    key = 22;
                    break;
            }
            // XOR with the same key is its own inverse, so applying decode twice returns the
            // input.
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }
}
