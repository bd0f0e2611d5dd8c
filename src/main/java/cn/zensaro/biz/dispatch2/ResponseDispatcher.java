/*
 * Routes parsed server responses of the messaging service to the code that acts on them.
 * handleResponse turns raw head and body bytes into an ImResponse through parseResponse, lets
 * ResponseHelper decide whether to parse again, and then branches on the protocol's command
 * number. Some commands go to dedicated handlers, some become events on EventBus2, sync message
 * lists feed NotificationHelper, and the rest complete a BaseTask found in
 * TaskDispatcher.pendingTasks by request id, the same map cancelRequest uses.
 * handleNotificationClick, run through Task.call, finds the conversation a notification intent
 * names and either posts a NotificationClickEvent or starts the app's launch activity.
 */
package cn.zensaro.biz.dispatch2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import cn.jiguang.api.JResponse;
import cn.zensaro.biz.command.Cmd40Handler;
import cn.zensaro.biz.command.Cmd60Handler;
import cn.zensaro.biz.command.Cmd63Handler;
import cn.zensaro.biz.conversation.ConversationManager;
import cn.zensaro.biz.conversation2.ConversationImpl;
import cn.zensaro.biz.dispatch.ImResponse;
import cn.zensaro.biz.dispatch.ResponseHelper;
import cn.zensaro.biz.dispatch.TaskDispatcher;
import cn.zensaro.biz.dispatch.proto.ChatRoomProtos;
import cn.zensaro.biz.dispatch.proto.ConversationProtos;
import cn.zensaro.biz.dispatch.proto.HeadProtos;
import cn.zensaro.biz.dispatch.proto.MessageProtos;
import cn.zensaro.biz.dispatch.proto.packet.MessagePacket;
import cn.zensaro.biz.im.dispatch.ImMessageProto;
import cn.zensaro.biz.dispatch.tasks.BaseTask;
import cn.zensaro.biz.dispatch.protocol.Protocol;
import cn.zensaro.biz.notification.NotificationHelper;
import cn.zensaro.biz.util.CallbackUtils;
import cn.zensaro.biz.util.UserIdUtils;
import cn.zensaro.log.Logger;
import cn.zensaro.property.EventBus2;
import cn.zensaro.common.task.Task;
import cn.zensaro.support.google.protobuf.ByteString;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.ChatRoomNotificationEvent;
import cn.jpush.im.android.api.event.CommandNotificationEvent;
import cn.jpush.im.android.api.event.NotificationClickEvent;
import cn.jpush.im.android.api.jmrtc.JMRtcNotificationEvent;
import cn.jpush.im.android.api.model.Message;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public final class ResponseDispatcher {

    /**
     * Table of 29 log tags and texts, also passed to CallbackUtils.checkUserId; it is filled by
     * the static block at the end of the class, so every index from 0 to 28 is set before any
     * method runs.
     */
    private static final String[] strings;

    /**
     * Ids of messages already passed to NotificationHelper.submitBuild by handleSyncMessages; a
     * message whose id is already here is skipped, so a message delivered twice only gets one
     * notification. Lookups scan the list linearly.
     */
    public static List<Long> receivedIds = new ArrayList<>();

    /**
     * Only reply-path entry point: protocolType, head and body are the raw frame parts, and only
     * type 100 with non-null head and body gets past parsing. Every branch ends in a return, so a
     * response reaches at most one consumer, apart from command 13, which can feed both
     * ResponseHelper.process and GroupInfoApi.
     */
    public static void handleResponse(int protocolType, byte[] head, byte[] body) {
        ImResponse response = parseResponse(protocolType, head, body);
        Logger.verbose(strings[0], strings[23]);
        boolean reparse;
        if (response == null) {
            Logger.error(strings[0], strings[15]);
            reparse = false;
        } else {
            // ResponseHelper.check returns whether the same bytes must be parsed again; when it is
            // true the first ImResponse is discarded and a fresh one from parseResponse replaces
            // it.
            reparse = ResponseHelper.check(response);
        }
        if (reparse) {
            response = parseResponse(protocolType, head, body);
        }
        // A null response or any non-zero code stops here; string concatenation prints a null
        // response as "null", so this log line is reached without a null check.
        if (response == null || response.code != 0) {
            Logger.debug(strings[2], strings[16] + response);
            return;
        }
        // The request id is read before branching because both the group event path and the
        // pending-task lookup at the bottom key on it.
        long rid = response.getRid();
        Protocol protocol = response.getProtocol();
        if (protocol == null) {
            Logger.warnAlways(strings[2], strings[24]);
            return;
        }
        Logger.debug(strings[2], strings[22] + protocol.toString());
        int command = protocol.getCommand();
        Logger.debugAlways(strings[2], strings[13] + command);
        // Command 1 is the only one that passes without this user check; every other command
        // returns silently when CallbackUtils.checkUserId is false. Commands 14, 48 and 54 run a
        // second check with their own argument.
        if (command != 1 && !CallbackUtils.checkUserId(strings[18])) {
            return;
        }
        if (command == 13) {
            // The cast assumes command 13 always carries GroupEventParams; any other body type
            // throws ClassCastException out of handleResponse.
            ImMessageProto.GroupEventParams eventNotification = (ImMessageProto.GroupEventParams) protocol.getBody();
            if (1 == eventNotification.getEventType()) {
                // For event type 1 the bytes are parsed once more so ResponseHelper.process gets
                // its own Protocol instance under the original rid, while the first protocol's
                // body is still passed to GroupInfoApi below. A null reparse skips process but not
                // handleEvent.
                ImResponse reparsedResponse = parseResponse(protocolType, head, body);
                if (reparsedResponse != null) {
                    Protocol reparsedProtocol = reparsedResponse.getProtocol();
                    Logger.verbose(strings[0], strings[14]);
                    if (reparsedProtocol == null) {
                        Logger.error(strings[0], strings[26]);
                    } else {
                        ResponseHelper.process(rid, reparsedProtocol);
                    }
                }
            }
            // Runs for every event type of command 13, including type 1 after the extra processing
            // above.
            GroupInfoApi.getInstance().handleEvent(eventNotification);
        } else if (command != 14) {
            // Command 14 never reaches this switch; it goes to handleSyncMessages. The nested
            // switches only split the remaining commands into groups, and anything not matched
            // falls to the pending-task lookup at the innermost default.
            switch (command) {
                // Command 39 is acknowledged only with a debug line; nothing else happens.
                case 39:
                    Logger.debug(strings[2], strings[21]);
                    return;
                // Commands 40, 60 and 63 are handed whole to their singleton handlers, which read
                // the body themselves.
                case 40:
                    Cmd40Handler.getInstance().handle(protocol);
                    return;
                case 48:
                    // The body is cast to MessagePacket without a type check, and is submitted to
                    // NotificationHelper only after this second user check passes.
                    if (!CallbackUtils.checkUserId(strings[9])) {
                        Logger.warnAlways(strings[2], strings[7]);
                        return;
                    }
                    MessagePacket chatRoomMessage = (MessagePacket) protocol.getBody();
                    Logger.infoAlways(strings[2], strings[10] + chatRoomMessage.getMsgId());
                    NotificationHelper.getInstance().submitReceive(chatRoomMessage);
                    return;
                default:
                    switch (command) {
                        case 54:
                            if (!CallbackUtils.checkUserId(strings[17])) {
                                Logger.warnAlways(strings[2], strings[7]);
                                return;
                            }
                            // Chat room event codes map to notification types: 130 to
                            // add_chatroom_admin, 131 to del_chatroom_admin, 132 to
                            // add_chatroom_blacklist and 133 to del_chatroom_blacklist. For
                            // example a code of 132 yields add_chatroom_blacklist.
                            ChatRoomProtos.ChatRoomEvent chatRoomEvent = (ChatRoomProtos.ChatRoomEvent) protocol.getBody();
                            int eventType = chatRoomEvent.getEventType();
                            ChatRoomNotificationEvent.Type type = null;
                            if (eventType == 132) {
                                type = ChatRoomNotificationEvent.Type.add_chatroom_blacklist;
                            } else if (eventType == 133) {
                                type = ChatRoomNotificationEvent.Type.del_chatroom_blacklist;
                            } else if (eventType == 130) {
                                type = ChatRoomNotificationEvent.Type.add_chatroom_admin;
                            } else if (eventType != 131) {
                                Logger.errorAlways(strings[2], strings[25]);
                            } else {
                                type = ChatRoomNotificationEvent.Type.del_chatroom_admin;
                            }
                            // Room id, event id, sender, target list and creation time are copied
                            // straight from the proto into the posted event.
                            EventBus2.getDefault().post(new ChatRoomNotificationEvent(chatRoomEvent.getRoomId(), type, chatRoomEvent.getEventId(), chatRoomEvent.getFromUid(), chatRoomEvent.getTargetsList(), chatRoomEvent.getCtime()));
                            return;
                        case 58:
                            MessageProtos.CommandNotification commandNotification = (MessageProtos.CommandNotification) protocol.getBody();
                            long senderUid = commandNotification.getSenderUid();
                            long receiverId = commandNotification.getTargetId();
                            // The message bytes are decoded as UTF-8, and the numeric type goes
                            // through CommandNotificationEvent.Type.get, so the event carries
                            // whatever get returns for that number.
                            CommandNotificationEvent commandNotificationEvent = new CommandNotificationEvent(senderUid, receiverId, CommandNotificationEvent.Type.get(commandNotification.getType()), commandNotification.getMsg().toStringUtf8());
                            EventBus2.getDefault().post(commandNotificationEvent);
                            return;
                        case 60:
                            Cmd60Handler.getInstance().handle(protocol);
                            return;
                        default:
                            switch (command) {
                                case 63:
                                    Cmd63Handler.getInstance().handle(protocol);
                                    return;
                                // Conversation updates only move the last message date: target
                                // type 3 updates a single conversation and type 4 a group
                                // conversation; any other type is dropped.
                                case 68:
                                    final ConversationProtos.ConversationUpdate update = (ConversationProtos.ConversationUpdate) protocol.getBody();
                                    long targetId = update.getTargetId();
                                    if (3 == update.getTargetType()) {
                                        // A single conversation is keyed by user name and app key,
                                        // not by numeric id, so the date is applied inside the
                                        // callback once the id has resolved; update is final so
                                        // the anonymous class can read it. A missing conversation
                                        // is ignored.
                                        UserIdUtils.getUserName(targetId, new UserIdUtils.Callback() {
                                            @Override
                                            public final void onResult(String userName, String appKey) {
                                                ConversationImpl singleConversation = ConversationManager.getInstance().getConversation(ConversationType.single, userName, appKey);
                                                if (singleConversation != null) {
                                                    singleConversation.setLastMsgDate(update.getMsgDate());
                                                }
                                            }
                                        });
                                        return;
                                    } else if (4 == update.getTargetType()) {
                                        // Group conversations are looked up by numeric id
                                        // directly; when none exists locally the update is
                                        // dropped.
                                        ConversationImpl groupConversationById = ConversationManager.getInstance().getGroupConversationById(targetId);
                                        if (groupConversationById != null) {
                                            groupConversationById.setLastMsgDate(update.getMsgDate());
                                            return;
                                        }
                                        return;
                                    } else {
                                        return;
                                    }
                                default:
                                    // Any command not handled above except 1000 is treated as a
                                    // reply to an earlier request, matched by rid to the BaseTask
                                    // in TaskDispatcher.pendingTasks.
                                    if (command != 1000) {
                                        BaseTask pendingRequest = TaskDispatcher.pendingTasks.get(rid);
                                        // With no task registered under rid the reply is only
                                        // logged and dropped, so a reply is never routed anywhere
                                        // else.
                                        if (pendingRequest == null) {
                                            Logger.debug(strings[2], strings[19]);
                                            return;
                                        }
                                        pendingRequest.onResponse(protocol);
                                        return;
                                    }
                                    Logger.debug(strings[2], strings[12] + rid + strings[20] + protocol);
                                    // For command 1000 a pending task under rid takes precedence;
                                    // only without one is the body treated as a push, cast to
                                    // ByteString and wrapped in a JMRtcNotificationEvent. For
                                    // example, rid 0 with no task registered under it posts the
                                    // event.
                                    BaseTask rtcRequest = TaskDispatcher.pendingTasks.get(rid);
                                    if (rtcRequest == null) {
                                        EventBus2.getDefault().post(new JMRtcNotificationEvent((ByteString) protocol.getBody()));
                                        return;
                                    } else {
                                        rtcRequest.onResponse(protocol);
                                        return;
                                    }
                            }
                    }
            }
        } else {
            // Command 14 carries a list of messages to sync and is processed in bulk below.
            handleSyncMessages(protocol);
        }
    }

    /**
     * Cancels the BaseTask registered under requestId in TaskDispatcher.pendingTasks; an unknown
     * id is only logged. Any later reply for that id then goes through the pending-task lookup in
     * handleResponse.
     */
    public static void cancelRequest(long requestId) {
        BaseTask pendingRequest = TaskDispatcher.pendingTasks.get(requestId);
        if (pendingRequest == null) {
            Logger.debug(strings[2], strings[6]);
            return;
        }
        pendingRequest.cancel();
    }

    /**
     * Passes each message of a sync list to NotificationHelper.submitBuild together with the sync
     * value from the protocol head, skipping ids already in receivedIds.
     */
    private static void handleSyncMessages(Protocol protocol) {
        // The user check happens before the body is touched, so on failure nothing is added to
        // receivedIds.
        if (!CallbackUtils.checkUserId(strings[9])) {
            Logger.warnAlways(strings[2], strings[7]);
            return;
        }
        MessageProtos.MessageList messageList = (MessageProtos.MessageList) protocol.getBody();
        HeadProtos.ProtocolHead protocolHead = protocol.getHead();
        // The sync value is used only when the head's flag is positive; a flag of 0 or less sends
        // 0 with every message. For example flag 1 with value 7 sends 7, flag 0 with value 7 sends
        // 0.
        int syncValue = 0;
        Logger.debug(strings[2], strings[11] + protocolHead.getSyncInfo().getFlag());
        if (protocolHead.getSyncInfo().getFlag() > 0) {
            syncValue = protocolHead.getSyncInfo().getValue();
        }
        Iterator<ImMessageProto.ImMessageContentProto> iterator = messageList.getMessagesList().iterator();
        while (iterator.hasNext()) {
            ImMessageProto.ImMessageContentProto message = iterator.next();
            Logger.infoAlways(strings[2], strings[10] + message.getMsgId());
            // Duplicates are checked per message, so a list with the same id twice builds it once;
            // the id is recorded before submitBuild, so a later copy is skipped even if the build
            // does not finish.
            if (receivedIds.contains(message.getMsgId())) {
                Logger.debug(strings[2], strings[8] + message.getMsgId());
                continue;
            }
            receivedIds.add(Long.valueOf(message.getMsgId()));
            NotificationHelper.getInstance().submitBuild(message, syncValue);
        }
    }

    /**
     * Builds an ImResponse from the raw parts; returns null when head or body is null or when
     * protocolType is not 100, logging a different warning for each case.
     */
    private static ImResponse parseResponse(int protocolType, byte[] head, byte[] body) {
        String tag;
        String text;
        // Null head or body is checked first, so the protocol type is never looked at for
        // incomplete frames.
        if (head != null && body != null) {
            JResponse response;
            // Only protocol type 100 is understood; the body is wrapped in a ByteBuffer without
            // copying and handed to ImResponse with the head.
            if (protocolType != 100) {
                Logger.debugAlways(strings[0], strings[5]);
                response = null;
            } else {
                response = new ImResponse(head, ByteBuffer.wrap(body));
            }
            if (response != null) {
                Logger.debug(strings[2], strings[1] + response.toString());
                return (ImResponse) response;
            }
            // Reached only when the type was not 100, since the ImResponse constructor result is
            // never null.
            tag = strings[2];
            text = strings[3];
        } else {
            tag = strings[2];
            text = strings[4];
        }
        // Both failure cases share this one warning call with their own text, then return null,
        // which handleResponse treats as a parse failure.
        Logger.warnAlways(tag, text);
        return null;
    }

    /**
     * Handles a tap on a message notification: the intent extras name the conversation and
     * message. The work is wrapped in a Callable and passed to Task.call, and the conversation's
     * unread count is reset before anything is posted or launched.
     */
    public static void handleNotificationClick(final Context context, final Intent intent) {
        Task.call(new Callable<Object>() {
            // Separate eight-entry table for this callable: indexes 3, 5, 6 and 7 are intent extra
            // keys, the rest are log texts and an event argument. It is filled once in the static
            // block below.
            private static final String[] strings;

            static {
                // Builds the table with the same scheme as the class-level static block, using its
                // own five key values.
                String[] table = new String[8];
                String encoded = "";
                int state = -1;
                int index = 0;
                outer:
                while (true) {
                    char[] chars = encoded.toCharArray();
                    int length = chars.length;
                    int pos = 0;
                    int decode;
                    if (length <= 1) {
                        decode = 1;
                    } else {
                        decode = 0;
                    }
                    while (true) {
                        if (decode != 0) {
                            int keyPos = pos;
                            while (true) {
                                char ch = chars[pos];
                                int keyIndex = keyPos % 5;
                                // Each character is XORed with one of five key values chosen by
                                // its position modulo 5, so positions 0 and 5 use the same key.
                                chars[pos] = (char) ((keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 34 : 88 : 43 : 112 : 52) ^ ch);
                                keyPos++;
                                if (length != 0) {
                                    break;
                                }
                                pos = length;
                            }
                            pos = keyPos;
                            decode = 0;
                            continue;
                        }
                        if (length <= pos) {
                            String decoded = new String(chars).intern();
                            // State starts at -1, so the default branch stores the first string at
                            // index 0; each case then stores at the current index and moves both
                            // state and index on by one, and case 6 stores the last entry at index
                            // 7 and leaves the loop.
                            switch (state) {
                                case 0:
                                    table[index] = decoded;
                                    encoded = "";
                                    state = 1;
                                    index = 2;
                                    continue outer;
                                case 1:
                                    table[index] = decoded;
                                    encoded = "";
                                    state = 2;
                                    index = 3;
                                    continue outer;
                                case 2:
                                    table[index] = decoded;
                                    encoded = "";
                                    state = 3;
                                    index = 4;
                                    continue outer;
                                case 3:
                                    table[index] = decoded;
                                    encoded = "";
                                    state = 4;
                                    index = 5;
                                    continue outer;
                                case 4:
                                    table[index] = decoded;
                                    encoded = "";
                                    state = 5;
                                    index = 6;
                                    continue outer;
                                case 5:
                                    table[index] = decoded;
                                    encoded = "";
                                    state = 6;
                                    index = 7;
                                    continue outer;
                                case 6:
                                    table[index] = decoded;
                                    break outer;
                                default:
                                    table[index] = decoded;
                                    encoded = "";
                                    state = 0;
                                    index = 1;
                                    continue outer;
                            }
                        }
                        decode = 1;
                    }
                }
                strings = table;
            }

            @Override
            public final Object call() throws Exception {
                // Target id, app key and type name together identify the conversation; the type
                // name must match a ConversationType constant.
                String targetId = intent.getStringExtra(strings[6]);
                String appKey = intent.getStringExtra(strings[5]);
                String typeName = intent.getStringExtra(strings[7]);
                // The message id falls back to -1 when the extra is absent.
                long messageId = intent.getLongExtra(strings[3], -1L);
                // ConversationType.valueOf throws when the type extra is missing or names no
                // constant; the exception leaves call() and goes to Task.
                ConversationImpl conversation = ConversationManager.getInstance().getConversation(ConversationType.valueOf(typeName), targetId, appKey);
                // An unknown conversation only produces a warning; no event is posted and no
                // activity is started.
                if (conversation != null) {
                    conversation.resetUnreadCount();
                    // With a subscriber for NotificationClickEvent the app handles the click
                    // itself; without one the package's launch activity is started so the tap
                    // still opens the app.
                    if (EventBus2.getDefault().hasSubscriberForEvent(NotificationClickEvent.class)) {
                        // When the id from the intent finds no message, the conversation's latest
                        // message is sent instead.
                        Message message = conversation.getMessage(messageId);
                        if (message == null) {
                            message = conversation.getLatestMessage();
                        }
                        EventBus2.getDefault().post(new NotificationClickEvent(0, strings[2], message));
                    } else {
                        Logger.debugAlways(strings[1], strings[0]);
                        // The launch intent is built from this context's own package, so the
                        // package's launcher activity is the one started.
                        Intent launchIntentForPackage = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                        startLaunchIntent(context, launchIntentForPackage);
                    }
                } else {
                    Logger.warn(strings[1], strings[4]);
                }
                return null;
            }
        });
    }

    /**
     * Starts the given launch intent from a context; a null intent or a missing activity is logged
     * as an error instead of thrown.
     */
    private static void startLaunchIntent(Context context, Intent intent) {
        try {
            // PackageManager.getLaunchIntentForPackage returns null when the package has no
            // launcher activity, which is why null is checked here.
            if (intent != null) {
                // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context that
                // is not an Activity; FLAG_ACTIVITY_CLEAR_TOP brings an existing instance forward
                // and clears activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                return;
            }
            Logger.errorAlways(strings[2], strings[27]);
        } catch (ActivityNotFoundException e) {
            Logger.errorAlways(strings[2], strings[28]);
        }
    }

    static {
        // Fills the 29-entry table for the class; runs once when the class loads, before any
        // static method can read it.
        String[] table = new String[29];
        String encoded = "";
        int state = -1;
        int index = 0;
        outer:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int decode;
            if (length <= 1) {
                decode = 1;
            } else {
                decode = 0;
            }
            while (true) {
                if (decode != 0) {
                    int keyPos = pos;
                    while (true) {
                        char ch = chars[pos];
                        int keyIndex = keyPos % 5;
                        // Same per-position XOR as in the callable's table, with this block's own
                        // five key values cycling on position modulo 5.
                        chars[pos] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 17 : 42 : 100 : 90 : 94));
                        keyPos++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    pos = keyPos;
                    decode = 0;
                    continue;
                }
                if (length <= pos) {
                    String decoded = new String(chars).intern();
                    // State -1 sends the first string to index 0; each later case stores at the
                    // current index and steps state and index by one, so strings land at 0 through
                    // 28 in order.
                    switch (state) {
                        case 0:
                            table[index] = decoded;
                            state = 1;
                            encoded = "";
                            index = 2;
                            break;
                        case 1:
                            table[index] = decoded;
                            state = 2;
                            encoded = "";
                            index = 3;
                            break;
                        case 2:
                            table[index] = decoded;
                            state = 3;
                            encoded = "";
                            index = 4;
                            break;
                        case 3:
                            table[index] = decoded;
                            state = 4;
                            encoded = "";
                            index = 5;
                            break;
                        case 4:
                            table[index] = decoded;
                            state = 5;
                            encoded = "";
                            index = 6;
                            break;
                        case 5:
                            table[index] = decoded;
                            state = 6;
                            encoded = "";
                            index = 7;
                            break;
                        case 6:
                            table[index] = decoded;
                            state = 7;
                            encoded = "";
                            index = 8;
                            break;
                        case 7:
                            table[index] = decoded;
                            state = 8;
                            encoded = "";
                            index = 9;
                            break;
                        case 8:
                            table[index] = decoded;
                            state = 9;
                            encoded = "";
                            index = 10;
                            break;
                        case 9:
                            table[index] = decoded;
                            state = 10;
                            encoded = "";
                            index = 11;
                            break;
                        case 10:
                            table[index] = decoded;
                            state = 11;
                            encoded = "";
                            index = 12;
                            break;
                        case 11:
                            table[index] = decoded;
                            state = 12;
                            encoded = "";
                            index = 13;
                            break;
                        case 12:
                            table[index] = decoded;
                            state = 13;
                            encoded = "";
                            index = 14;
                            break;
                        case 13:
                            table[index] = decoded;
                            state = 14;
                            encoded = "";
                            index = 15;
                            break;
                        case 14:
                            table[index] = decoded;
                            state = 15;
                            encoded = "";
                            index = 16;
                            break;
                        case 15:
                            table[index] = decoded;
                            state = 16;
                            encoded = "";
                            index = 17;
                            break;
                        case 16:
                            table[index] = decoded;
                            state = 17;
                            encoded = "";
                            index = 18;
                            break;
                        case 17:
                            table[index] = decoded;
                            state = 18;
                            encoded = "";
                            index = 19;
                            break;
                        case 18:
                            table[index] = decoded;
                            state = 19;
                            encoded = "";
                            index = 20;
                            break;
                        case 19:
                            table[index] = decoded;
                            state = 20;
                            encoded = "";
                            index = 21;
                            break;
                        case 20:
                            table[index] = decoded;
                            state = 21;
                            encoded = "";
                            index = 22;
                            break;
                        case 21:
                            table[index] = decoded;
                            state = 22;
                            encoded = "";
                            index = 23;
                            break;
                        case 22:
                            table[index] = decoded;
                            state = 23;
                            encoded = "";
                            index = 24;
                            break;
                        case 23:
                            table[index] = decoded;
                            state = 24;
                            encoded = "";
                            index = 25;
                            break;
                        case 24:
                            table[index] = decoded;
                            state = 25;
                            encoded = "";
                            index = 26;
                            break;
                        case 25:
                            table[index] = decoded;
                            state = 26;
                            encoded = "";
                            index = 27;
                            break;
                        case 26:
                            table[index] = decoded;
                            state = 27;
                            encoded = "";
                            index = 28;
                            break;
                        case 27:
                            table[index] = decoded;
                            // Case 27 stores index 28, the last slot, and leaves the outer loop;
                            // the other cases break to the outer loop, which starts the next
                            // string.
                            break outer;
                        default:
                            table[index] = decoded;
                            state = 0;
                            encoded = "";
                            index = 1;
                            break;
                    }
                    break;
                }
                decode = 1;
            }
        }
        // The field is assigned only after every slot is filled, so methods never see a partly
        // built table.
        strings = table;
    }
}
