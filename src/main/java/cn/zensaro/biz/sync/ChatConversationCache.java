/*
 * Singleton sync cache for chat conversations, built on BaseCache with GetChatMsgTaskMng as its
 * task manager. processResponses merges every pending SyncResult into one ConversationSyncer per
 * conversation key, records how many there are and then starts each one. A syncer turns its key
 * into a single or group conversation and passes the listed message ids to the conversation's
 * removeCachedIds. It then asks the task manager for the message content, or reports -100 when
 * there is nothing to fetch. Syncers report through resultHandler.onResult and give 871300 when
 * the logged-in user no longer matches currentUid.
 */
package cn.zensaro.biz.sync;

import android.text.TextUtils;

import cn.zensaro.biz.BizSettings;
import cn.zensaro.biz.conversation.ConversationManager;
import cn.zensaro.biz.conversation2.ConversationImpl;
import cn.zensaro.biz.dispatch.TaskDispatcher;
import cn.zensaro.biz.dispatch.proto.SyncProto;
import cn.zensaro.biz.dispatch.request.ProtocolResponse;
import cn.zensaro.biz.httptask.task.GetChatMsgTaskMng;
import cn.zensaro.biz.util.CallbackUtils;
import cn.zensaro.biz.util.UserIdUtils;
import cn.zensaro.log.Logger;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.api.BasicCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ChatConversationCache extends BaseCache {
    /**
     * Created on first use by getInstance.
     */
    private static ChatConversationCache instance;
    /**
     * Three log texts for saveLastTargetId: index 2 is the tag, index 0 the user-mismatch message
     * and index 1 the prefix put before the saved id.
     */
    private static final String[] strings;
    /**
     * One syncer per conversation key in the current batch. LinkedHashMap keeps keys in first-seen
     * order, which is the order the syncers start in.
     */
    private Map<String, ConversationSyncer> syncers = new LinkedHashMap();

    private ChatConversationCache() {
        super(GetChatMsgTaskMng.getInstance());
    }

    /**
     * synchronized makes concurrent first calls share one instance.
     */
    public static synchronized ChatConversationCache getInstance() {
        if (instance == null) {
            instance = new ChatConversationCache();
        }
        return instance;
    }

    @Override
    protected final void processResponses(BasicCallback basicCallback) {
        // After the base class runs, per-batch state is reset: the task manager's cache, the
        // reported-syncer counter (back to 0) and the previous batch's syncers.
        super.processResponses(basicCallback);
        this.taskManager.clearCache();
        this.reportedSyncers.set(0);
        this.syncers.clear();
        Iterator it = this.pendingRequests.values().iterator();
        while (it.hasNext()) {
            SyncProto.SyncResult result = (SyncProto.SyncResult) it.next();
            // A target id of 0 is skipped so it cannot overwrite a real one. The last non-zero id
            // in the map's iteration order wins.
            if (0 != result.getTargetId()) {
                this.lastTargetId = result.getTargetId();
            }
            Iterator entryIterator = result.getSyncData().getConversationsList().iterator();
            while (entryIterator.hasNext()) {
                SyncProto.ConversationEntry entry = (SyncProto.ConversationEntry) entryIterator.next();
                String key = entry.getKey().toStringUtf8();
                List primary = entry.getPrimaryMsgsList();
                List secondary = entry.getSecondaryMsgsList();
                // The same key in several responses goes into one syncer, whose lists are appended
                // in response order, so each conversation is synced once per batch.
                ConversationSyncer conversationSyncer = this.syncers.get(key);
                if (conversationSyncer != null) {
                    conversationSyncer.addDetails(primary);
                    conversationSyncer.addSecondaryDetails(secondary);
                } else {
                    this.syncers.put(key, new ConversationSyncer(key, primary, secondary, this.listener));
                }
            }
        }
        // The count is recorded before any syncer starts, so it is in place before the first
        // result can be reported.
        setSyncerCount(this.syncers.size());
        // Iterates over a copy, so the loop cannot be disturbed if the map changes while a syncer
        // starts.
        Iterator syncerIterator = new ArrayList(this.syncers.values()).iterator();
        while (syncerIterator.hasNext()) {
            ((ConversationSyncer) syncerIterator.next()).start();
        }
    }

    @Override
    protected final int getConversationCount(ProtocolResponse response) {
        // A null sync data counts as zero conversations.
        SyncProto.SyncResult result = (SyncProto.SyncResult) response.getBody();
        if (result.getSyncData() == null) {
            return 0;
        }
        return result.getSyncData().getConversationsCount();
    }

    @Override
    protected final int getStatus(ProtocolResponse response) {
        // The cast assumes the body is a SyncResult, as in the other response readers here.
        return ((SyncProto.SyncResult) response.getBody()).getStatus();
    }

    @Override
    protected final long getLastTargetId(ProtocolResponse response) {
        SyncProto.SyncResult result = (SyncProto.SyncResult) response.getBody();
        // Same rule as in processResponses: only a non-zero target id updates lastTargetId;
        // otherwise the stored value is returned.
        if (0 != result.getTargetId()) {
            this.lastTargetId = result.getTargetId();
        }
        return this.lastTargetId;
    }

    @Override
    protected final int getSyncerCount() {
        // Reports the size of the current batch's map, which processResponses rebuilds for each
        // batch.
        return this.syncers.size();
    }

    @Override
    protected final void saveLastTargetId(long targetId) {
        // Refuses to save when the logged-in user has changed since currentUid was captured, so
        // one account's target id is not saved under another.
        if (this.currentUid != BizSettings.getUserId()) {
            Logger.error(strings[2], strings[0]);
            return;
        }
        Logger.info(strings[2], strings[1] + targetId);
        // Saves under the current user id, then passes the same target id and the server time to
        // TaskDispatcher.startAddFriend.
        BizSettings.saveSyncTargetId(BizSettings.getUserId(), targetId);
        TaskDispatcher.startAddFriend(targetId, CallbackUtils.getServerTime());
    }

    @Override
    public final void clear() {
        super.clear();
        // Also empties this class's syncer map, on top of what the base clear resets.
        this.syncers.clear();
    }

    /**
     * Syncs one conversation key. It gathers the primary and secondary message entries for the
     * key, finds or creates the conversation and then requests the message content.
     */
    private final class ConversationSyncer extends BaseSyncer {

        /**
         * Eleven log strings; syncDetails uses index 1 as its log tag.
         */
        private static final String[] LOG_TEXTS;
        private List<SyncProto.MessageEntry> primaryList;
        private List<SyncProto.MessageEntry> secondaryList;

        static {
            // Same scheme as the other string tables: the default branch writes index 0, cases 0
            // to 8 each write the next index, and case 9 writes index 10 and publishes the array.
            String[] texts = new String[11];
            int n = -1;
            String str = "";
            int i = 0;

            outerLoop:
            while (true) {
                char[] data = str.toCharArray();
                int step = data.length;
                int i2 = 0;
                if (step <= 1 || step > 0) {
                    do {
                        int i3 = i2;
                        while (true) {
                            char c = data[i2];
                            data[i2] = (char) (c ^ (i3 % 5 != 0 ? i3 % 5 != 1 ? i3 % 5 != 2 ? i3 % 5 != 3 ? 21 : 70 : 109 : 47 : 120));
                            i3++;
                            if (step != 0) {
                                break;
                            }
                            i2 = step;
                        }
                        i2 = i3;
                    } while (step > i2);
                }
                String str2 = new String(data).intern();
                switch (n) {
                    case 0:
                        texts[i] = str2;
                        str = "";
                        n = 1;
                        i = 2;
                        continue;
                    case 1:
                        texts[i] = str2;
                        str = "";
                        n = 2;
                        i = 3;
                        continue;
                    case 2:
                        texts[i] = str2;
                        str = "";
                        n = 3;
                        i = 4;
                        continue;
                    case 3:
                        texts[i] = str2;
                        str = "";
                        n = 4;
                        i = 5;
                        continue;
                    case 4:
                        texts[i] = str2;
                        str = "";
                        n = 5;
                        i = 6;
                        continue;
                    case 5:
                        texts[i] = str2;
                        str = "";
                        n = 6;
                        i = 7;
                        continue;
                    case 6:
                        texts[i] = str2;
                        str = "";
                        n = 7;
                        i = 8;
                        continue;
                    case 7:
                        texts[i] = str2;
                        str = "";
                        n = 8;
                        i = 9;
                        continue;
                    case 8:
                        texts[i] = str2;
                        i = 10;
                        str = "";
                        n = 9;
                        continue;
                    case 9:
                        texts[i] = str2;
                        LOG_TEXTS = texts;
                        break outerLoop;
                    default:
                        texts[i] = str2;
                        str = "";
                        n = 0;
                        i = 1;
                        continue;
                }
            }
        }

        ConversationSyncer(String key, List<SyncProto.MessageEntry> primary, List<SyncProto.MessageEntry> secondary, BaseCache.Callback callback) {
            super(key, callback);
            // Copies are taken because protobuf repeated-field lists are read-only and addDetails
            // must append to them.
            this.primaryList = new ArrayList(primary);
            this.secondaryList = new ArrayList(secondary);
        }

        @Override
        protected final void start() {
            long userId = BizSettings.getUserId();
            // Reports 871300 when nobody is logged in (user id 0) or the user has changed since
            // this cache captured currentUid.
            if (0 == userId || ChatConversationCache.this.currentUid != userId) {
                this.resultHandler.onResult(871300);
                return;
            }
            String[] split = this.targetKey.split("");
            int i = 0;
            // More than one part is handled as a single chat between users; exactly one part is a
            // group id. With zero parts no result is reported.
            if (split.length > 1) {
                if (split.length > 0) {
                    int length = split.length;
                    Long l = 0L;
                    // Keeps the last part that is not the current user, so parts [userId, 42] give
                    // target 42. If every part equals the user, the target stays 0 and falls back
                    // to userId. A part that is not a number throws NumberFormatException out of
                    // start.
                    while (i < length) {
                        String str = split[i];
                        if (Long.parseLong(str) != userId) {
                            l = Long.parseLong(str);
                        }
                        i++;
                    }
                    if (0 == l.longValue()) {
                        l = userId;
                    }
                    final Long target = l;
                    // Resolves the numeric target through UserIdUtils; the first result string
                    // becomes the conversation's target id.
                    UserIdUtils.lookup(l, new UserIdUtils.LookupCallback(false) {
                        @Override
                        public final void gotResult(int i, String message, List<String> result) {
                            // Code 898002, an empty result or an empty first entry all report
                            // -100. This check comes before the status test, so these cases take
                            // priority over other codes.
                            if (i == 898002 || result.isEmpty() || TextUtils.isEmpty(result.get(0))) {
                                ConversationSyncer.this.resultHandler.onResult(-100);
                                return;
                            }
                            if (i != 0 || result.isEmpty()) {
                                // Any other non-zero code is passed on unchanged as this syncer's
                                // result.
                                ConversationSyncer.this.resultHandler.onResult(i);
                                return;
                            }
                            String str = result.get(0);
                            // The app key comes from the numeric target id, not from the looked-up
                            // string.
                            String appKey = UserIdUtils.toAppKey(target);

                            //添加单聊
                            ConversationImpl conversation = ConversationManager.getInstance().getSingleConversation(str, appKey);

                            //获取或者创建一个会话
                            boolean flag = false;
                            // flag records whether the conversation existed before this sync.
                            // syncDetails uses it to decide whether an empty sync may delete the
                            // conversation.
                            if (conversation == null) {
                                conversation = ConversationManager.getInstance().getOrCreateConversationWithExtras(ConversationType.single, str, appKey, null, 0);
                            } else {
                                flag = true;
                            }

                            ConversationSyncer.this.syncDetails(ConversationSyncer.this.targetKey, conversation, flag);
                        }
                    });
                }
            } else if (split.length == 1) {
                // The single part is parsed as the group id; a part that is not a number throws
                // NumberFormatException.
                Long group = Long.parseLong(split[0]);
                ConversationImpl conversation = ConversationManager.getInstance().getGroupConversationById(group);
                //添加群聊
                boolean flag = false;
                if (conversation == null) {
                    // A missing group conversation is created from the unparsed part, with an
                    // empty app key.
                    conversation = ConversationManager.getInstance().getOrCreateConversationWithExtras(ConversationType.group, split[0], "", null, 0);
                } else {
                    flag = true;
                }
                syncDetails(this.targetKey, conversation, flag);
            }
        }

        /**
         * Appends entries that another response gave for the same key; a null list is ignored.
         */
        final void addDetails(List<SyncProto.MessageEntry> list) {
            if (list != null) {
                this.primaryList.addAll(list);
            }
        }

        /**
         * Same as addDetails, for the secondary list.
         */
        final void addSecondaryDetails(List<SyncProto.MessageEntry> list) {
            if (list != null) {
                this.secondaryList.addAll(list);
            }
        }

        private void syncDetails(String key, ConversationImpl conversation, boolean isConversationExist) {
            Collection trackingList;
            Logger.info(LOG_TEXTS[1], LOG_TEXTS[10] + key + LOG_TEXTS[9] + this.primaryList.size() + LOG_TEXTS[0] + this.secondaryList.size());
            // The user is checked again because this can run from the lookup callback, after the
            // check in start.
            if (ChatConversationCache.this.currentUid != BizSettings.getUserId()) {
                Logger.error(LOG_TEXTS[1], LOG_TEXTS[3]);
                this.resultHandler.onResult(871300);
                return;
            }

            // trackingList gathers, from both lists, the ids of messages sent by the current user.
            // The two id lists keep primary and secondary ids apart.
            trackingList = new ArrayList();
            List primaryServerIds = new ArrayList();
            List secondaryServerIds = new ArrayList();
            if (this.primaryList != null) {

                for (SyncProto.MessageEntry msg : this.primaryList) {
                    long msgId = msg.getMsgId();
                    Logger.debug(LOG_TEXTS[1], LOG_TEXTS[5] + msgId + LOG_TEXTS[4] + msg.getDetail());
                    primaryServerIds.add(msgId);

                    if (ChatConversationCache.this.currentUid == msg.getFromUid()) {
                        // Message is sent by myself, thus it's tracked
                        trackingList.add(msgId);
                    }
                }
            }
            if (this.secondaryList != null) {
                for (SyncProto.MessageEntry msg : this.secondaryList) {
                    long msgId = msg.getMsgId();
                    Logger.debug(LOG_TEXTS[1], LOG_TEXTS[6] + msgId + LOG_TEXTS[7] + msg.getDetail());
                    secondaryServerIds.add(msgId);

                    if (ChatConversationCache.this.currentUid == msg.getFromUid()) {
                        // Message is sent by myself, thus it's tracked
                        trackingList.add(msgId);
                    }
                }
            }

            // Both id lists are passed to removeCachedIds before the empty checks, so this happens
            // even when nothing will be fetched.
            conversation.removeCachedIds(primaryServerIds);
            conversation.removeCachedIds(secondaryServerIds);
            // A conversation created by this sync with no message ids is deleted again through
            // JMessageClient, so no empty conversation is left behind.
            if (primaryServerIds.isEmpty() && secondaryServerIds.isEmpty() && !isConversationExist) {
                if (conversation.getType() == ConversationType.single) {
                    JMessageClient.deleteSingleConversation(conversation.getTargetId(), conversation.getTargetAppKey());
                } else {
                    // The group target id parses as a number because it came from the group key
                    // parsed in start.
                    JMessageClient.deleteGroupConversation(Long.parseLong(conversation.getTargetId()));
                }

                Logger.debug(LOG_TEXTS[1], LOG_TEXTS[2]);
                resultHandler.onResult(-100);
                return;
            }

            // An existing conversation with no ids is kept and reported as -100. Otherwise the
            // request below is queued with currentUid, the current requestSeq value, the key, both
            // id lists and trackingList.
            if (primaryServerIds.isEmpty() && secondaryServerIds.isEmpty()) {
                Logger.debug(LOG_TEXTS[1], LOG_TEXTS[8]);
                this.resultHandler.onResult(-100);
                return;
            }

            //从服务器获取聊天信息
            ChatConversationCache.this.taskManager.prepareToRequest(ChatConversationCache.this.currentUid, ChatConversationCache.this.requestSeq.get(), key,
                    new GetChatMsgTaskMng.GetMessageContentCallback() {

                        // Three log strings: index 0 is the tag, and indexes 2 and 1 come before
                        // the code and the entity in gotResult.
                        private static final String[] LOG_TEXTS;

                        static {
                            // Built like the other tables: the default branch writes index 0, case
                            // 0 writes index 1, and case 1 writes index 2 and publishes the array.
                            String[] texts = new String[3];
                            int n = -1;
                            String str = "";
                            int i = 0;

                            outerLoop:
                            while (true) {
                                char[] data = str.toCharArray();
                                int step = data.length;
                                int i2 = 0;
                                if (step <= 1 || step > 0) {
                                    do {
                                        int i3 = i2;
                                        while (true) {
                                            char c = data[i2];
                                            data[i2] = (char) (c ^ (i3 % 5 != 0 ? i3 % 5 != 1 ? i3 % 5 != 2 ? i3 % 5 != 3 ? 78 : 127 : 43 : 116 : 34));
                                            i3++;
                                            if (step != 0) {
                                                break;
                                            }
                                            i2 = step;
                                        }
                                        i2 = i3;
                                    } while (step > i2);
                                }
                                String str2 = new String(data).intern();
                                switch (n) {
                                    case 0:
                                        texts[i] = str2;
                                        str = "";
                                        n = 1;
                                        i = 2;
                                        continue;
                                    case 1:
                                        texts[i] = str2;
                                        LOG_TEXTS = texts;
                                        break outerLoop;
                                    default:
                                        texts[i] = str2;
                                        str = "";
                                        n = 0;
                                        i = 1;
                                        continue;
                                }
                            }
                        }

                        @Override
                        public final void gotResult(int i, String str, GetChatMsgTaskMng.ConvEntity convEntity) {
                            Logger.debug(LOG_TEXTS[0], LOG_TEXTS[2] + i + LOG_TEXTS[1] + convEntity);
                            // The task manager's code is forwarded unchanged as this syncer's
                            // result; convEntity is only logged.
                            ConversationSyncer.this.resultHandler.onResult(i);
                        }
                    }, primaryServerIds, secondaryServerIds, trackingList);
        }

    }

    static {
        // Fills strings: the default branch writes index 0, case 0 writes index 1, and case 1
        // writes index 2 and then assigns the array.
        String[] texts = new String[3];
        int n = -1;
        String str = "";
        int i = 0;

        outerLoop:
        while (true) {
            char[] data = str.toCharArray();
            int step = data.length;
            int i2 = 0;
            if (step <= 1 || step > 0) {
                do {
                    int i3 = i2;
                    while (true) {
                        char c = data[i2];
                        data[i2] = (char) (c ^ (i3 % 5 != 0 ? i3 % 5 != 1 ? i3 % 5 != 2 ? i3 % 5 != 3 ? 44 : 2 : 85 : 72 : 83));
                        i3++;
                        if (step != 0) {
                            break;
                        }
                        i2 = step;
                    }
                    i2 = i3;
                } while (step > i2);
            }
            String str2 = new String(data).intern();
            switch (n) {
                case 0:
                    texts[i] = str2;
                    str = "";
                    n = 1;
                    i = 2;
                    continue;
                case 1:
                    texts[i] = str2;
                    strings = texts;
                    break outerLoop;
                default:
                    texts[i] = str2;
                    str = "";
                    n = 0;
                    i = 1;
                    continue;
            }
        }
    }

}
