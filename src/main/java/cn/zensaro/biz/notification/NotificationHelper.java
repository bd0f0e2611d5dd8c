/*
 * Turns incoming chat records and protos into ChatMessage objects, fetches their media, hands them
 * to the conversation layer and event bus, and posts system notifications. Each entry point builds
 * a message with MessageFactory and then either starts a media download, whose
 * MediaDownloadCallback calls dispatch when it finishes, or calls dispatch at once. dispatch
 * queues the message in pendingQueue while the running flag is false and processes it directly
 * otherwise. start sets the flag and drains the queue on a new thread, and clearAll clears both.
 * processMessage refreshes missing user or group data, posts a message event and may call
 * showNotification, which applies the do-not-disturb rules and a five-second sound throttle.
 */
package cn.zensaro.biz.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import cn.zensaro.biz.BizContext;
import cn.zensaro.biz.BizSettings;
import cn.zensaro.biz.conversation.AnnouncementCache;
import cn.zensaro.biz.conversation.ConversationManager;
import cn.zensaro.biz.conversation.UserInfoCache;
import cn.zensaro.biz.conversation2.ChatMessage;
import cn.zensaro.biz.conversation2.ConversationImpl;
import cn.zensaro.biz.conversation2.GroupInfoImpl;
import cn.zensaro.biz.conversation2.UserInfo2;
import cn.zensaro.biz.dispatch.proto.packet.MessagePacket;
import cn.zensaro.biz.im.dispatch.ImMessageProto;
import cn.zensaro.biz.dispatch.proto.ImResponseProto.ReceiptEntry;
import cn.zensaro.biz.message.convert.MessageFactory;
import cn.zensaro.biz.download.MediaDownloader;
import cn.zensaro.biz.httptask.task.GetGroupInfoTask;
import cn.zensaro.biz.httptask.task.GetGroupMembersTask;
import cn.zensaro.biz.httptask.task.GetUserInfoTask;
import cn.zensaro.biz.util.CallbackUtils;
import cn.zensaro.property.EventBus2;
import cn.zensaro.log.Logger;
import cn.zensaro.common.queue.SendQueue;
import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.content.CompoundContent;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.PromptContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.content.VoiceContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.event.ChatRoomMessageEvent;
import cn.jpush.im.android.api.event.MessageBaseEvent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.helpers.IMReceiver;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

public final class NotificationHelper {
    /**
     * Holds the decoded constants, filled once by the static block and shared by every instance;
     * index 1 is the log tag used throughout, and the others are log texts, intent extra keys,
     * labels and reflective names.
     */
    private static final String[] strings = new String[55];
    /**
     * Stays false until start; dispatch reads it to choose between queueing and immediate
     * processing, and clearAll resets it so later messages queue again.
     */
    private AtomicBoolean running;
    /**
     * Time in milliseconds of the last notification allowed to use sound, vibration or light.
     * Starting at 0 means the first notification is never throttled, because the current time
     * minus 0 is far above 5000.
     */
    private long lastNotifyTime;
    private NotificationManager notificationManager;
    /**
     * Holds PendingSend entries built while running is false; the thread in start drains it and
     * clearAll empties it.
     */
    private SendQueue pendingQueue;
    /**
     * Created lazily by getInstance under the class lock.
     */
    private static NotificationHelper instance;

    static {
        // The 55 entries line up with the 55 slots of strings, and each one is decoded with the
        // same five keys.
        String[] encoded = {
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", "",
                "", "", "", "", ""
        };
        for (int index = 0; index < encoded.length; index++) {
            strings[index] = decode(encoded[index], 120, 7, 45, 62, 2);
        }
    }

    // Each char is XORed with the key value chosen by its position modulo 5.
    private static String decode(String value, int key0, int key1, int key2, int key3, int key4) {
        // XOR undoes itself, so applying the same five keys to an encoded string restores the
        // plain text. The key repeats every five characters: position 7 gives slot 2, so key2 is
        // used.
        char[] chars = value.toCharArray();
        for (int position = 0; position < chars.length; position++) {
            int slot = position % 5;
            int key = slot == 0 ? key0 : slot == 1 ? key1 : slot == 2 ? key2 : slot == 3 ? key3 : key4;
            chars[position] = (char) (chars[position] ^ key);
        }
        // Interning makes equal decoded values share one String instance.
        return new String(chars).intern();
    }

    private NotificationHelper() {
        // The queue, flag and throttle time are set before the manager lookup, so a failure in
        // channel setup still leaves a usable helper.
        this.running = new AtomicBoolean(false);
        this.lastNotifyTime = 0;
        this.pendingQueue = new SendQueue();
        // Looks up a system service by a decoded name and casts the result to NotificationManager;
        // every later notify and cancel goes through this object.
        this.notificationManager = (NotificationManager) BizContext.context.getSystemService(strings[53]);
        // The same constant serves as both channel id and channel name, and showNotification
        // passes it again when it assigns the channel on each builder.
        String channelId = strings[24];
        String channelName = strings[24];
        // On API 26 and above the channel is built through reflection: the class is loaded by
        // name, its (String, CharSequence, int) constructor is called with default importance, and
        // the manager method that takes that class registers it. Any of the caught reflective
        // failures is printed, and construction goes on without a channel.
        if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            try {
                Class notificationChannelClass = Class.forName(strings[52]);
                Constructor notificationChannelConstructor = notificationChannelClass.getConstructor(String.class,CharSequence.class,int.class);
                Object notificationChannel = notificationChannelConstructor.newInstance(channelId,channelName, NotificationManager.IMPORTANCE_DEFAULT);
                Method createNotificationChannelMethod = notificationManager.getClass().getMethod(strings[54],notificationChannelClass);
                createNotificationChannelMethod.invoke(notificationManager,notificationChannel);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null without building anything when the user-id check fails. Otherwise the result is
     * the built message, which may be returned before its media download and dispatch have
     * finished.
     */
    private ChatMessage buildMessage(ImMessageProto.ImMessageContentProto msg, boolean notification, int needReceiptFlag) {
        if (!CallbackUtils.checkUserId(strings[11])) {
            Logger.error(strings[1], strings[12]);
            return null;
        }
        ImMessageProto.ImMessageContentProto.Content body = msg.getContent();
        Logger.debug(strings[1], strings[15] + body.getBody().toStringUtf8());
        Logger.debug(strings[1], strings[13] + msg.getFromUid() + strings[16] + msg.getMsgId() + strings[14] + msg.getCreateTime());
        ChatMessage m = (ChatMessage) MessageFactory.fromProto(msg, needReceiptFlag);
        // autoDownloadMedia returns true once it has started a download, and its callback
        // dispatches the message later. Dispatching here as well would deliver the message twice,
        // so dispatch runs only for messages without media.
        if (m != null && !this.autoDownloadMedia(m, notification, true, false)) {
            this.dispatch(m, notification, true);
        }
        return m;
    }

    /**
     * The synchronized modifier keeps two threads that call this for the first time from each
     * creating an instance.
     */
    public static  synchronized NotificationHelper getInstance() {
        if(instance == null) {
            instance = new NotificationHelper();
        }

        return instance;
    }

    /**
     * A chatroom message is wrapped as a one-element list in a ChatRoomMessageEvent. Any other
     * message, including a null one, goes into a MessageEvent with the same code and description.
     */
    public static void postMessageEvent(int errCode, String desc, Message m) {
        EventBus2 eventBus = EventBus2.getInstance();
        MessageBaseEvent event = null;
        if (m != null) {
            if (m.getTargetType() == ConversationType.chatroom) {
                event = new ChatRoomMessageEvent(errCode, desc, Collections.singletonList(m));
            } else {
                event = new MessageEvent(errCode, desc, m);
            }
        } else {
            event = new MessageEvent(errCode, desc, m);
        }

        eventBus.post(event);
    }

    private void dispatch(ChatMessage message, boolean notify, boolean refreshSender) {
        // The queue size is logged before the add, so it shows the count without the new entry.
        if (!this.running.get()) {
            Logger.debug(strings[1], strings[50] + this.pendingQueue.count);
            this.pendingQueue.add(new PendingSend(message,notify,refreshSender));
        } else {
            Logger.debug(strings[1], strings[51]);
            this.processMessage(message, notify, refreshSender);
        }

    }

    /**
     * Returns true for image, voice and compound content, meaning the callback will dispatch
     * later, and false for all other content, which the caller must dispatch itself. Image and
     * voice go through a fresh MediaDownloader that receives syncCreateReceipt. Compound content
     * downloads through its own method, which is not given that flag.
     */
    private boolean autoDownloadMedia(ChatMessage m, boolean notify, boolean refreshSender, boolean syncCreateReceipt) {
        MediaDownloader mediaMgr = new MediaDownloader();
        MediaDownloadCallback callback = new MediaDownloadCallback(m, notify, refreshSender);
        if (m.getContent() instanceof ImageContent) {
            ImageContent imageContent = (ImageContent) m.getContent();
            mediaMgr.downloadThumbnail(m, imageContent.getWidth(), imageContent.getHeight(), imageContent.getMediaID(), callback, syncCreateReceipt);
            return true;
        } else if (m.getContent() instanceof VoiceContent) {
            VoiceContent voiceContent = (VoiceContent) m.getContent();
            mediaMgr.downloadVoice(m, voiceContent.getMediaID(), callback, syncCreateReceipt);
            return true;
        } else if (m.getContent() instanceof CompoundContent) {
            CompoundContent compoundContent = (CompoundContent) m.getContent();
            compoundContent.autoDownloadWhenMsgReceived(m, callback);
            return true;
        } else {
            return false;
        }
    }

    private void showNotification(ChatMessage msg) {
        String title;
        String content;
        // Nothing is shown once the context is marked closed.
        if(BizContext.closed) {
            Logger.debug(strings[1], strings[30]);
        } else {
            // The global setting and each conversation's no-disturb value count as on only when
            // they equal 1.
            boolean globalNoDisturb = 1 == BizSettings.getGlobalNoDisturb();
            boolean isConvNoDisturb = false;
            ConversationType convtype = msg.getTargetType();
            String convKey;
            // A single chat is keyed by target id plus app key and a group only by target id. The
            // key is compared with BizContext.currentUser, so messages for the conversation that
            // matches it do not notify.
            if(ConversationType.single == convtype) {
                convKey = msg.getTargetID() + msg.getTargetAppKey();
                UserInfo u = (UserInfo)msg.getTargetInfo();
                isConvNoDisturb = 1 == u.getNoDisturb();
            } else {
                convKey = msg.getTargetID();
                GroupInfo group = (GroupInfo)msg.getTargetInfo();
                isConvNoDisturb = 1 == group.getNoDisturb();
            }

            // With no options attached, the message counts as wanting a notification.
            boolean showIM = msg.getOptions() != null? msg.getOptions().isShowNotification():true;
            boolean isMsgFromCurConv = convKey.equals(BizContext.currentUser);
            // Integer.MIN_VALUE has only the sign bit set, so the top bit of the notify flags
            // suppresses every notification.
            boolean globalSilentEnabled = (BizSettings.getNotifyFlags() & Integer.MIN_VALUE) != 0;
            boolean isCustomType = msg.getContentType() == ContentType.custom;
            boolean enableCustomMsg = msg.getOptions() != null && msg.getOptions().isCustomNotficationEnabled();
            // Custom-type messages notify only when their options enable custom notifications;
            // every other condition must also allow it.
            boolean doNotify = !globalNoDisturb && !isConvNoDisturb && showIM && !isMsgFromCurConv && !globalSilentEnabled && (!isCustomType || enableCustomMsg);
            if(doNotify) {
                long curTime = System.currentTimeMillis();
                int notifyFlags = BizSettings.getNotifyFlags();
                // Notifications within 5 seconds of the last one get no sound, vibration or light
                if(Math.abs(curTime - this.lastNotifyTime) < 5000L) {
                    notifyFlags = 0;
                } else {
                    // The time advances only when a notification goes out with its flags. With
                    // messages every 3 seconds: t=0 makes a sound, t=3 is silent (3 < 5), and t=6
                    // makes a sound (6 − 0 ≥ 5). Math.abs also throttles when the clock has moved
                    // backwards.
                    this.lastNotifyTime = curTime;
                }

                ConversationImpl conversation = ConversationManager.getInstance().getConversation(msg.getTargetType(),msg.getTargetID(),msg.getTargetAppKey());
                Notification notification;
                // Without a stored conversation, notification stays null and the final check skips
                // posting.
                if(conversation == null) {
                    Logger.warn(strings[1], strings[42]);
                    notification = null;
                } else {
                    int unReadMsgCount = conversation.getUnReadMsgCnt();
                    UserInfo2 fromUser = (UserInfo2) msg.getFromUser();
                    String senderName = msg.getFromName();
                    // A sender name from the message is kept as is only when it is non-empty and
                    // its flag is 1. Otherwise the user's note name wins if set. If the name is
                    // empty, the display name is used, or the raw sender id when there is no user.
                    // A non-empty name with another flag and no note name is kept.
                    if(TextUtils.isEmpty(senderName) || msg.getFromNameFlag().intValue() != 1) {
                        if(fromUser != null && !TextUtils.isEmpty(fromUser.getNotename())) {
                            senderName = fromUser.getNotename();
                        } else if(TextUtils.isEmpty(senderName)) {
                            if(fromUser != null) {
                                senderName = fromUser.getDisplayName(false);
                            } else {
                                senderName = msg.getFromID();
                            }
                        }
                    }

                    String unReadNumSuffix = "";
                    // The suffix is added only for two or more unread messages: a count of 1
                    // leaves the title bare, and a count of 3 formats 3 into the pattern.
                    if(unReadMsgCount > 1) {
                        unReadNumSuffix = String.format(Locale.CHINA, strings[25], new Object[]{unReadMsgCount});
                    }

                    // A group title falls back from the group name to the conversation title to a
                    // fixed label; a single-chat title is the resolved sender name. Both get the
                    // unread suffix.
                    if(ConversationType.group == conversation.getType()) {
                        GroupInfoImpl groupInfo = (GroupInfoImpl)conversation.getTargetInfo();
                        if(groupInfo != null && !TextUtils.isEmpty(groupInfo.getGroupName())) {
                            title = groupInfo.getGroupName();
                        } else if(!TextUtils.isEmpty(conversation.getTitle())) {
                            title = conversation.getTitle();
                        } else {
                            title = strings[20];
                        }

                        title = title + unReadNumSuffix;
                    } else {
                        title = senderName + unReadNumSuffix;
                    }

                    String ticker = "";
                    content = "";
                    // The text is chosen in priority order: prompt text, then the title, optional
                    // @ prefix and text supplied by custom notification options, then a per-type
                    // label built from the sender name.
                    if(ContentType.prompt == msg.getContentType()) {
                        ticker = ((PromptContent)msg.getContent()).getPromptText();
                        content = ticker;
                    } else if(msg.getOptions() != null && msg.getOptions().isCustomNotficationEnabled()) {
                        title = msg.getOptions().getNotificationTitle();
                        if(msg.isAtMe() || msg.isAtAll()) {
                            content = content + msg.getOptions().getNotificationAtPrefix();
                        }

                        Logger.debug(strings[1], strings[46] + msg.isAtMe() + strings[32] + msg.isAtAll() + strings[41] + msg.getOptions().getNotificationAtPrefix());
                        content = content + msg.getOptions().getNotificationText();
                        Logger.debug(strings[1], strings[26] + content);
                        ticker = content;
                    } else {
                        if(msg.isAtMe()) {
                            ticker = strings[34];
                        }

                        // This check runs after the at-me check, so a message flagged both ways
                        // uses the at-all label.
                        if(msg.isAtAll()) {
                            ticker = strings[49];
                        }

                        ticker = ticker + senderName;

                        // Each media type gets one label for the body and another for the ticker.
                        // Text messages put the real text in both, and any type without its own
                        // case uses the generic pair.
                        switch (msg.getContentType()) {
                            case location:
                                content = ticker + strings[27];
                                ticker = ticker + strings[38];
                                break;
                            case image:
                                content = ticker + strings[36];
                                ticker = ticker + strings[44];
                                break;
                            case voice:
                                content = ticker + strings[22];
                                ticker = ticker + strings[28];
                                break;
                            case video:
                                content = ticker + strings[40];
                                ticker = ticker + strings[45];
                                break;
                            case file:
                                content = ticker + strings[33];
                                ticker = ticker + strings[29];
                                break;
                            case custom:
                            case prompt:
                            default:
                                content = ticker + strings[21];
                                ticker = ticker + strings[31];
                                break;
                            case text:
                                content = ticker + ((TextContent)msg.getContent()).getText();
                                ticker = content;
                        }
                    }

                    ApplicationInfo app = BizContext.context.getApplicationInfo();
                    // The tap target is a broadcast to IMReceiver, limited by the app's package
                    // category and carrying the target id, app key, conversation type and server
                    // message id.
                    Intent intent = new Intent(BizContext.context, IMReceiver.class);
                    intent.addCategory(BizContext.context.getPackageName());
                    intent.putExtra(strings[35], strings[47]);
                    intent.putExtra(strings[43], msg.getTargetID());
                    intent.putExtra(strings[19], msg.getTargetAppKey());
                    intent.putExtra(strings[48], conversation.getType().toString());
                    intent.putExtra(strings[37], msg.getServerMessageId());
                    // The request code is the same hash used as the notification id. With
                    // FLAG_UPDATE_CURRENT, a newer message for the same conversation replaces the
                    // extras of the earlier pending intent.
                    PendingIntent contentIntent = PendingIntent.getBroadcast(BizContext.context, (msg.getTargetID() + msg.getTargetAppKey()).hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    // Before Honeycomb the legacy fields are filled by hand and the notification
                    // cancels itself on tap.
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        notification = new Notification();
                        notification.setLatestEventInfo(BizContext.context, title, content, contentIntent);
                        notification.icon = app.icon;
                        notification.when = System.currentTimeMillis();
                        notification.tickerText = ticker;
                        notification.flags = Notification.FLAG_AUTO_CANCEL;
                    } else {
                        Notification.Builder builder = new Notification.Builder(BizContext.context);
                        // Looks up a resource by name in the app's own package; a result of 0
                        // means none was found, and the app icon is used instead.
                        int smallIcon = BizContext.context.getResources().getIdentifier(strings[18], strings[23], BizContext.context.getPackageName());
                        if(smallIcon == 0) {
                            smallIcon = app.icon;
                        }

                         builder = builder.setContentTitle(title)
                                .setContentText(content)
                                .setTicker(ticker)
                                .setSmallIcon(smallIcon)
                                .setLargeIcon(BitmapFactory.decodeResource(BizContext.context.getResources(), app.icon))
                                .setAutoCancel(true)
                                .setContentIntent(contentIntent);
                        // Puts the notification on the channel created in the constructor, called
                        // by reflection through the method name; failures are printed and the
                        // notification is still built.
                        if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                            try {
                                Method channelMethod = builder.getClass().getMethod(strings[39],String.class);
                                channelMethod.invoke(builder,strings[24]);
                            } catch (NoSuchMethodException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            }
                        }
                        // Builders before Jelly Bean produce the object through getNotification;
                        // later ones use build.
                        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            notification = builder.getNotification();
                        } else {
                            notification = builder.build();
                        }
                    }

                    // Bit 1 adds sound, bit 2 vibration and bit 4 the lights, so flags of 5 give
                    // sound and lights. Throttled notifications have flags of 0 and get none.
                    if((notifyFlags & 1) != 0) {
                        notification.defaults |= Notification.DEFAULT_SOUND;
                    }

                    if((notifyFlags & 2) != 0) {
                        notification.defaults |= Notification.DEFAULT_VIBRATE;
                    }

                    if((notifyFlags & 4) != 0) {
                        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                        notification.defaults |= Notification.DEFAULT_LIGHTS;
                    }
                }

                // A zero notify mask blocks posting. Because the id is hashed from target id plus
                // app key, each conversation keeps one notification that newer messages replace,
                // and cancelNotification rebuilds the same id.
                if(notification != null && BizSettings.getNotifyMask() != 0L) {
                    this.notificationManager.notify((msg.getTargetID() + msg.getTargetAppKey()).hashCode(), notification);
                }
            }
        }

    }

    private void processMessage(ChatMessage m, boolean notify, boolean refreshSender) {
        if (m == null) {
            // A null message, for example one passed on from the batch path, is only logged.
            Logger.info(strings[1], strings[4]);
        } else {
            ConversationImpl conv = ConversationManager.getInstance().getConversation(m.getTargetType(), m.getTargetID(), m.getTargetAppKey());
            if (conv != null) {
                UserInfo userInfo;
                switch(conv.getType()) {
                    case single:
                        // For a single chat, the user record is fetched in the background when the
                        // cache has no entry for that app key and id.
                        if (UserInfoCache.getInstance().getUserByAppKey(conv.getTargetAppKey(), conv.getTargetId()) == null) {
                            new GetUserInfoTask(conv.getTargetId(), conv.getTargetAppKey(), null, false, false, true).execute();
                        }
                        break;
                    case group:
                        long groupId = 0L;

                        // A group target id that is not numeric ends processing here, so no event
                        // is posted and no notification is shown.
                        try {
                            groupId = Long.parseLong(conv.getTargetId());
                        } catch (NumberFormatException e) {
                            Logger.severe(strings[1], strings[5]);
                            return;
                        }

                        GroupInfoImpl groupInfo = AnnouncementCache.getInstance().getGroup(groupId);
                        // Fetches the whole group when it is not cached, or only the member list
                        // when the cached group has no members.
                        if (groupInfo == null) {
                            new GetGroupInfoTask(groupId, null, false, false).execute();
                        } else if (groupInfo.getMemberIds().isEmpty()) {
                            (new GetGroupMembersTask(groupId, false, true)).execute();
                        }
                }

                // Only when refreshSender is set is the sender re-fetched (if the message carries
                // a newer modification time than the cached user), the server id and create time
                // recorded in the conversation, and an event with code 0 posted. The batch path
                // passes false, so none of this happens for those messages.
                if (refreshSender) {
                    userInfo = m.getFromUser();
                    if (userInfo != null && m.getSenderUserInfoMTime() > userInfo.getmTime()) {
                        Logger.debug(strings[1], strings[6]);
                        new GetUserInfoTask(userInfo.getUserID(), null, true, false, false).execute();
                    }

                    conv.addCachedMsgId(m.getServerMessageId().longValue(), m.getCreateTime());
                    postMessageEvent(0, strings[7], m);
                }

                // Only received messages can notify; sent messages echoed back never do.
                if (notify && m.getDirect() == MessageDirect.receive) {
                    this.showNotification(m);
                }
            } else {
                Logger.debug(strings[1], strings[3]);
            }

        }
    }

    /**
     * Builds a whole batch asynchronously and returns the task. When the user-id check fails, the
     * task completes at once with a null result.
     */
    public final cn.zensaro.common.task.Task<Collection<ChatMessage>> receiveMessages(long cursor, List<ImMessageProto.ImMessageContentProto> messages, final Map<Long, ReceiptEntry> receipts, final Collection<Long> conversDeps, final Collection<Long> msgTypeDeps) {
        if (!CallbackUtils.checkUserId(strings[2])) {
            Logger.error(strings[1], strings[0]);
            return cn.zensaro.common.task.Task.forResult(null);
        } else {
            return MessageFactory.buildMessageList(cursor, messages, receipts, conversDeps, msgTypeDeps).continueWith(new cn.zensaro.common.task.Continuation() {
                public Object then(cn.zensaro.common.task.Task task) throws Exception {
                    List msgList = (List)task.getResult();
                    if (msgList == null) {
                        return null;
                    } else {
                        ChatMessage lastNtfMsg = null;
                        Object[] arr = msgList.toArray();
                        // A non-empty conversDeps lets the last message of the batch trigger a
                        // notifying dispatch.
                        boolean reversed = !conversDeps.isEmpty();
                        int length = arr.length;

                        // lastNtfMsg follows the latest message so far whose options ask for a
                        // notification.
                        for(int index = 0; index < length; ++index) {
                            ChatMessage msg = (ChatMessage)arr[index];
                            if (msg.getOptions().isShowNotification()) {
                                lastNtfMsg = msg;
                            }

                            // Only the last 20 messages of a batch download their media automatically
                            boolean shouldDownloadMedia = length > 20 && length - 20 > index ? false : msg.getContent().needAutoDownloadWhenRecv();
                            boolean isLastMsg = length - 1 == index;
                            // With 25 messages, indices 0 to 4 never download (25 − 20 = 5 >
                            // index), and indices 5 to 24 download when their content requires it.
                            // A downloading last message is dispatched by its callback with notify
                            // true. When the last message does not download, lastNtfMsg is
                            // dispatched in its place. Other messages without a download are not
                            // dispatched here.
                            if (shouldDownloadMedia) {
                                NotificationHelper.this.autoDownloadMedia(msg, reversed && isLastMsg, false, true);
                            } else if (reversed && isLastMsg) {
                                NotificationHelper.this.dispatch(lastNtfMsg, true, false);
                            }
                        }

                        // Returns the built list as it is; downloads started in the loop finish
                        // later on their callbacks.
                        return (Collection)task.getResult();
                    }
                }
            });
        }
    }

    /**
     * Works like buildMessage but starts from a stored packet record and takes notify and
     * refreshSender from the caller. It returns null when the user-id check fails.
     */
    public final ChatMessage receiveMessage(final MessagePacket data, boolean notify, boolean refreshSender, int needReceiptFlag) {
        if (!CallbackUtils.checkUserId(strings[10])) {
            Logger.error(strings[1], strings[8]);
            return null;
        } else {
            ChatMessage m = null;
            String payload = data.getContent().toStringUtf8();
            Logger.debug(strings[1], strings[9] + payload);
            m = (ChatMessage)MessageFactory.fromRecord(data, needReceiptFlag);
            if (m != null && !this.autoDownloadMedia(m, notify, refreshSender, false)) {
                this.dispatch(m, notify, refreshSender);
            }

            return m;
        }
    }

    /**
     * Calls showNotification directly, skipping the queue and processMessage; a null message is
     * ignored.
     */
    public final void notifyMessage(ChatMessage m) {
        if(m != null) {
            this.showNotification(m);
        }

    }

    /**
     * Runs receiveMessage off the caller's thread with notify off, sender refresh on and receipt
     * flag 0; the result is discarded.
     */
    public final void submitReceive(final MessagePacket data) {
        cn.zensaro.common.task.Task.callInBackground(new Callable<Void>() {
            public Void call() throws Exception {
                NotificationHelper.this.receiveMessage(data, false, true, 0);
                return null;
            }
        });
    }

    /**
     * Builds the message off the caller's thread with notify off; the returned message only
     * completes the background task.
     */
    public final void submitBuild(final ImMessageProto.ImMessageContentProto data, final int needReceiptFlag) {
        cn.zensaro.common.task.Task.callInBackground(new Callable<ChatMessage>() {
            public ChatMessage call() {
                return NotificationHelper.this.buildMessage(data, false, needReceiptFlag);
            }
        });
    }

    /**
     * Rebuilds the id that showNotification used for this conversation; the call is skipped when
     * either argument is null.
     */
    public final void cancelNotification(String targetId, String appKey) {
        if(targetId != null && appKey != null) {
            this.notificationManager.cancel((targetId + appKey).hashCode());
        }

    }

    /**
     * Removes every notification of this manager and drops queued messages; from now on dispatch
     * queues again until the next start.
     */
    public final void clearAll() {
        this.notificationManager.cancelAll();
        this.running.set(false);
        this.pendingQueue.clear();
    }

    /**
     * Each call starts a new draining thread. Messages dispatched after the flag is set skip the
     * queue, so they can be processed before entries still waiting in it.
     */
    public final void start() {
        this.running.set(true);
        if(this.running.get()) {
            Logger.debug(strings[1], strings[17] + this.pendingQueue.count);
            (new Thread(new Runnable() {
                // These log texts use their own keys and hide the outer strings field inside this
                // Runnable.
                private final String[] strings = {decode("", 29, 106, 118, 17, 117), decode("", 29, 106, 118, 17, 117)};

                public void run() {
                    // Processes entries in the order next returns them until hasNext reports none,
                    // passing on the flags saved at dispatch time.
                    while(NotificationHelper.this.pendingQueue.hasNext()) {
                        Logger.debug(strings[0], strings[1] + NotificationHelper.this.pendingQueue.count);
                        PendingSend msg = (PendingSend)NotificationHelper.this.pendingQueue.next();
                        NotificationHelper.this.processMessage(msg.message, msg.notify, msg.refreshSender);
                    }

                }
            })).start();
        }

    }

    /**
     * Holds the arguments of one postponed dispatch call until start drains the queue.
     */
    private final class PendingSend {
        public ChatMessage message;
        boolean notify;
        boolean refreshSender;

        public PendingSend(ChatMessage message, boolean notify, boolean refreshSender) {
            this.message = message;
            this.notify = notify;
            this.refreshSender = refreshSender;
        }
    }

    /**
     * Holds a message and its dispatch flags while its media downloads, and then passes the
     * message on to dispatch.
     */
    private final class MediaDownloadCallback extends DownloadCompletionCallback {
        private final String[] strings = {decode("", 51, 6, 30, 58, 3), decode("", 51, 6, 30, 58, 3)};
        private ChatMessage message;
        private boolean notify;
        private boolean refreshSender;

        MediaDownloadCallback(ChatMessage message, boolean notify, boolean refreshSender) {
            // The defaults set next are overwritten right away by the constructor arguments.
            super(false);
            this.notify = true;
            this.refreshSender = true;
            this.message = message;
            this.notify = notify;
            this.refreshSender = refreshSender;
        }

        public void onComplete(int status, String desc, File file) {
            String targetID = this.message.getTargetID();
            ConversationType targetType = this.message.getTargetType();
            ConversationImpl conv = ConversationManager.getInstance().getConversation(targetType, targetID, this.message.getTargetAppKey());
            // When the conversation no longer exists, the message is only logged and never
            // dispatched.
            if(conv == null) {
                Logger.warn(strings[0], strings[1]);
            } else {
                // Compound content is not given a path or status here, but it is still dispatched
                // below.
                if(!(this.message.getContent() instanceof CompoundContent)) {
                    MessageStatus msgStatus = MessageStatus.receive_success;
                    // A status of 0 means success: the file path is stored as the image thumbnail
                    // path or the voice local path and then saved to the conversation. Any other
                    // status marks the message receive_fail.
                    if(status == 0) {
                        switch(this.message.getContentType()) {
                            case location:
                            case file:
                            case prompt:
                            case custom:
                            case text:
                            default:
                                break;
                            case image:
                                ((ImageContent)this.message.getContent()).setLocalThumbnailPath(file.getAbsolutePath());
                                break;
                            case voice:
                                ((VoiceContent)this.message.getContent()).setLocalPath(file.getAbsolutePath());
                        }

                        conv.updateMessageContent(this.message, this.message.getContent());
                    } else {
                        msgStatus = MessageStatus.receive_fail;
                    }

                    // The status is written only for received messages.
                    if(MessageDirect.receive == this.message.getDirect()) {
                        conv.updateMessageStatus(this.message, msgStatus);
                    }
                }

                // Dispatch runs whether or not the download succeeded, so a failed download still
                // reaches processMessage and can still notify.
                NotificationHelper.this.dispatch(this.message, this.notify, this.refreshSender);
            }

        }
    }
}
