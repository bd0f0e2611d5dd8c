/*
 * Static helpers for the messaging layer. They deliver results to BasicCallback objects on the
 * thread each callback asks for, and run guard checks that report a status code to the caller's
 * callback before a request goes ahead. They also resolve user display names from the group and
 * user caches, and provide ordering comparators. Results sent through dispatchResult pass to
 * dispatchResultAsync and then invokeCallback, so they run on an executor rather than on the
 * caller's stack. Log text comes from a string table built once at class load, and all shared
 * static state (that table, one HTTP client, a sequence counter) lives here.
 */
package cn.zensaro.biz.util;

import android.text.TextUtils;

import cn.zensaro.common.task.Task;
import cn.zensaro.biz.BizContext;
import cn.zensaro.biz.BizSettings;
import cn.zensaro.biz.conversation.AnnouncementCache;
import cn.zensaro.biz.conversation.UserInfoCache;
import cn.zensaro.biz.conversation2.GroupInfoImpl;
import cn.zensaro.biz.conversation2.GroupMember;
import cn.zensaro.biz.conversation2.UserInfo2;
import cn.zensaro.biz.httptask.task.JsonModels;
import cn.zensaro.biz.message.MemberCleanupHandler;
import cn.zensaro.biz.message.RoamingDao;
import cn.zensaro.log.Logger;
import cn.zensaro.network.nativehttp.client.NativeHttpClient;
import cn.jpush.im.android.api.callback.ProgressUpdateCallback;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.GroupAnnouncement;
import cn.jpush.im.android.api.model.GroupMemberInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class CallbackUtils {
    /**
     * Filled by the static initializer at the end of the class and read only by index afterwards;
     * index 3 serves as the log tag for every message logged here.
     */
    private static final String[] strings;
    /**
     * Built on first use by getClient and reused by every later caller.
     */
    private static NativeHttpClient client;

    /**
     * Synchronized so that concurrent first calls create only one client; the server URL is read
     * only at that creation, so a later URL change does not reach the cached client.
     */
    public static synchronized NativeHttpClient getClient() {
        if (client == null) {
            client = new NativeHttpClient(BizSettings.getServerUrl());
        }

        return client;
    }

    /**
     * Returns one name per uid that resolves, in uid order. Group member info is preferred, and
     * the global user cache is the fallback. A uid found in neither is skipped, so the result can
     * be shorter than the input.
     */
    public static List<String> getDisplayNames(long groupId, List<Long> uids) {
        List<String> names = null;
        GroupInfoImpl group = AnnouncementCache.getInstance().getGroup(groupId);
        if ((uids != null) && (group != null)) {
            names = new ArrayList();
            Iterator iterator = uids.iterator();
            while (iterator.hasNext()) {
                Long uid = (Long) iterator.next();
                // The member display name may differ from the user's own name, which is why the
                // group copy comes first.
                GroupMemberInfo memberInfo = group.getMemberInfo(uid);
                if (memberInfo != null) {
                    names.add(memberInfo.getDisplayName());
                } else {
                    UserInfo2 info2 = UserInfoCache.getInstance().getUser(uid);
                    if (info2 != null) {
                        names.add(info2.getDisplayName(true));
                    }

                }

            }

        } else {
            // This branch is taken when uids is null or the group is not cached. For null uids it
            // yields an empty list, not null.
            names = getUserDisplayNames(uids);
        }

        return names;
    }

    private static List<String> getUserDisplayNames(List<Long> uids) {
        ArrayList nickNames = new ArrayList();
        if (uids != null) {
            Iterator iterator = UserInfoCache.getInstance().getUsers(uids).iterator();
            while (iterator.hasNext()) {
                UserInfo userInfo = (UserInfo) iterator.next();
                // Casts each cached UserInfo to UserInfo2, so the cache must hand back that
                // subtype.
                nickNames.add(((UserInfo2) userInfo).getDisplayName(true));
            }
        }

        return nickNames;
    }

    /**
     * Always takes the executor path of dispatchResultAsync, so the callback runs after this
     * method returns.
     */
    public static void dispatchResult(BasicCallback callback, int code, String desc, Object... data) {
        dispatchResultAsync(false, callback, code, desc, data);
    }

    /**
     * Each registered progress callback gets its own task on the executor it asks for. Every one
     * receives code 0, with the percent as the only data element.
     */
    public static void notifyProgressCallbacks(String appKey, String username, int groupId, final double percent) {
        Collection progressCallbacks = CallbackRegistry.getProgressCallbacks(appKey, username, groupId);
        if (progressCallbacks != null) {
            Iterator iter = progressCallbacks.iterator();

            while (iter.hasNext()) {
                ProgressUpdateCallback callback = (ProgressUpdateCallback) iter.next();
                // The callback's own flag picks the UI thread or a background thread.
                Executor executor = callback.isRunInUIThread() ? Task.UI_THREAD_EXECUTOR : Task.BACKGROUND_EXECUTOR;

                Task.call(new Callable<Void>() {
                    // This anonymous class keeps its own string table, decoded with a key
                    // different from the outer class's.
                    private static final String[] strings;

                    static {
                        // Strings are stored XOR-encoded with a repeating five-character key
                        String[] encodedStrings = new String[]{"", "", ""};
                        String[] decodedStrings = new String[encodedStrings.length];
                        for (int arrayIndex = 0; arrayIndex < encodedStrings.length; arrayIndex++) {
                            char[] stringArray = encodedStrings[arrayIndex].toCharArray();
                            for (int charIndex = 0; charIndex < stringArray.length; charIndex++) {
                                switch (charIndex % 5) {
                                    case 0:
                                        stringArray[charIndex] ^= 15;
                                        break;
                                    case 1:
                                        stringArray[charIndex] ^= 92;
                                        break;
                                    case 2:
                                        stringArray[charIndex] ^= 11;
                                        break;
                                    case 3:
                                        stringArray[charIndex] ^= 84;
                                        break;
                                    default:
                                        stringArray[charIndex] ^= 89;
                                        break;
                                }
                            }
                            decodedStrings[arrayIndex] = new String(stringArray).intern();
                        }
                        strings = decodedStrings;
                    }

                    public Void call() throws Exception {

                        try {
                            // percent is boxed as a Double inside the args array, so the receiver
                            // finds it at args[0].
                            CallbackUtils.dispatchResult(callback, 0, strings[2], new Object[]{Double.valueOf(percent)});


                        } catch (Throwable throwable) {
                            Logger.error(strings[1], strings[0], throwable);

                        }

                        return null;
                    }
                }, executor);
            }
        }

    }

    public static void notifyAndClearCallbacks(String appKey, String username, ConversationType conversationType, int contentType, int status, String desc) {
        // Only callbacks registered under the same app key, user name and content type are
        // notified; conversationType plays no part in the lookup.
        Collection callbacks = CallbackRegistry.getCallbacks(appKey, username, contentType);
        if (callbacks != null) {
            Iterator iterator = callbacks.iterator();

            while (iterator.hasNext()) {
                BasicCallback callback = (BasicCallback) iterator.next();
                // No data arguments are passed, so receivers see only the status and the
                // description.
                dispatchResult(callback, status, desc);
            }
        }

        // Removal runs even when nothing was registered. Tasks already queued by dispatchResult
        // still hold their callback and will run.
        CallbackRegistry.removeCallbacks(appKey, username, contentType);
        // Runs after removal, so a listener reacting to the change sees the registry already
        // cleared.
        BizContext.notifyChanged();
    }


    /**
     * Acts only when the set holds more than 500 ids. It keeps the ids at list positions 300
     * onward, in the set's iteration order. For example, 520 ids trace to subList(300, 520),
     * leaving 220, while 500 ids are left untouched.
     */
    public static void trimOversizedSet(Set<Long> set, String cacheKey) {
        if (500 < set.size()) {
            Logger.info(strings[3], new StringBuilder(strings[1]).append(set.size()).toString());
            List list = new ArrayList(set);
            // Modifies the caller's set in place; the copied list only fixes an order so that a
            // slice can be taken.
            set.retainAll(list.subList(300, list.size()));
            // The key prefix picks which persistent store is pruned to match the trimmed set; a
            // key matching neither prefix trims memory only.
            if (cacheKey.startsWith(strings[4])) {
                RoamingDao.removeByKey(cacheKey);
            } else if (cacheKey.startsWith(strings[2])) {
                MemberCleanupHandler.cleanupMembers(cacheKey);
            }

            Logger.info(strings[3], new StringBuilder(strings[0]).append(set.size()).toString());
        }
    }


    /**
     * Runs the callback on the current thread. An Exception thrown by it is logged and swallowed
     * so it never reaches the dispatcher, but an Error still propagates.
     */
    public static void invokeCallback(BasicCallback callback, int callbackType, String desc, Object... args) {
        try {
            callback.gotResult(callbackType, desc, args);

        } catch (Exception exception) {
            Logger.logError(strings[3], new StringBuilder(strings[14]).append(exception.getMessage()).toString());
            exception.printStackTrace();
        }

    }

    /**
     * A true first argument means the caller is already on the right thread and the callback runs
     * inline. Otherwise it is queued on the executor the callback asks for. A null callback is
     * only logged.
     */
    public static void dispatchResultAsync(boolean isCallbackInUIThread, BasicCallback callback, final int code, final String desc, final Object... args) {
        if (callback != null) {
            if (isCallbackInUIThread) {
                invokeCallback(callback, code, desc, args);
            } else {
                Executor executor = callback.isRunInUIThread() ? Task.UI_THREAD_EXECUTOR : Task.BACKGROUND_EXECUTOR;

                Task.call(new Callable<Void>() {
                    public Void call() throws Exception {
                        CallbackUtils.invokeCallback(callback, code, desc, args);


                        return null;
                    }
                }, executor);
            }
        } else {
            Logger.info(strings[3], strings[10]);
        }

    }

    /**
     * A uid of 0 from settings counts as having no logged-in user; the check logs a warning and
     * returns false.
     */
    public static boolean checkUserId(String desc) {
        boolean checkUserId = true;
        if (0L == BizSettings.getUid()) {
            Logger.warn(strings[3], new StringBuilder("").append(desc).append(strings[17]).toString());
            checkUserId = false;
        }

        return checkUserId;
    }

    /**
     * The checks run in order (client initialized, network available, user logged in) and stop at
     * the first failure. So the callback gets exactly one code, e.g. 871308 when both
     * initialization and network are missing.
     */
    public static boolean checkAvailable(String desc, BasicCallback callback) {
        boolean available = true;
        if (!checkClientInitialized(desc)) {
            dispatchResult(callback, 871308, strings[20]);
            available = false;
        } else if (!BizSettings.isNetworkAvailable()) {
            dispatchResult(callback, 871310, strings[19]);
            available = false;
        } else if (!checkUserId(desc)) {
            dispatchResult(callback, 871300, strings[18]);
            available = false;
        }

        return available;
    }

    /**
     * Checks every argument without stopping early, so each null is logged. Collection arguments
     * are also rejected when empty, when they contain null, or when they hold more than 500 items.
     */
    public static boolean checkParamsNotNull(String desc, Object... args) {
        boolean paramNotNull = true;

        for (int i = 0; i < args.length; ++i) {
            if (args[i] == null) {
                paramNotNull = false;
                Logger.warn(strings[3], new StringBuilder("").append(desc).append(strings[15]).toString());
            } else if (args[i] instanceof Collection && !checkCollectionSize(desc, new Collection[]{(Collection) args[i]})) {
                paramNotNull = false;
            }
        }

        return paramNotNull;
    }

    /**
     * Fails on the first null, empty or whitespace-only string and logs its index, e.g. index 1
     * for ("a", "  "). An empty varargs array also counts as a failure.
     */
    public static boolean checkStringsNotEmpty(String desc, String... strArr) {
        int i = 0;
        boolean notExpty = true;
        String logTag;
        String logMessage;
        if (strArr.length > 0) {
            for (i = 0; i <= strArr.length - 1; ++i) {
                // The second test catches strings that are only whitespace, which
                // TextUtils.isEmpty alone lets through.
                if (TextUtils.isEmpty(strArr[i]) || TextUtils.isEmpty(strArr[i].trim())) {
                    notExpty = false;
                    logTag = strings[3];
                    logMessage = new StringBuilder("").append(desc).append(strings[13]).append(i).append(strings[12]).toString();
                    Logger.warn(logTag, logMessage);
                    break;
                }
            }
        } else {
            notExpty = false;
            logTag = strings[3];
            logMessage = new StringBuilder("").append(desc).append(strings[11]).toString();
            Logger.warn(logTag, logMessage);
        }

        return notExpty;
    }

    /**
     * The loop runs once, with i going from 0 to 1, and only colArr[0] is examined; both callers
     * pass a single collection.
     */
    private static boolean checkCollectionSize(String desc, Collection... colArr) {
        int i = 0;
        boolean validSize = true;

        while (i <= 0) {
            if (colArr[0].isEmpty()) {
                Logger.warn(strings[3], new StringBuilder("").append(desc).append(strings[6]).toString());
                validSize = false;
                break;
            } else if (colArr[0].contains(null)) {
                validSize = false;
                break;
            } else if (500 < colArr[0].size()) {
                Logger.warn(strings[3], new StringBuilder("").append(desc).append(strings[5]).toString());
                validSize = false;
                break;
            }
            i += 1;
        }

        return validSize;
    }

    /**
     * Guarded by the synchronized nextSequence, so concurrent callers never get the same value.
     */
    private static long sequence;

    /** A new sequence number for a request that the caller doesn't number. */
    public static synchronized long nextSequence() {
        // The counter starts at 0, so the first value handed out is 1.
        return ++sequence;
    }

    /**
     * Returns the server time held in settings and logs it.
     */
    public static synchronized long getServerTime() {
        long l = BizSettings.getServerTime();
        Logger.info(strings[3], new StringBuilder(strings[16]).append(l).toString());
        return l;
    }

    /**
     * A null application context in BizContext is treated as meaning initialization has not run.
     */
    public static boolean checkClientInitialized(String key) {
        boolean initialized = true;
        if (BizContext.context == null) {
            Logger.warn(strings[3], new StringBuilder("").append(key).append(strings[7]).toString());
            initialized = false;
        }

        return initialized;
    }

    /**
     * Same as checkAvailable but with no network check, for calls that need a logged-in,
     * initialized client but not connectivity.
     */
    public static boolean checkInitialized(String key, BasicCallback callback) {
        boolean initialized = true;
        if (!checkClientInitialized(key)) {
            initialized = false;
            dispatchResult(callback, 871308, strings[20]);
        } else if (!checkUserId(key)) {
            initialized = false;
            dispatchResult(callback, 871300, strings[18]);
        }

        return initialized;
    }


    /**
     * Adds the local time elapsed since the stored base to the server time base. Example: server
     * base 1000, local base 400 and a current local time of 700 give 1300. This keeps the result
     * on the server's clock even when the device clock is skewed.
     */
    public static long getCorrectedTime() {
        long servertime = BizSettings.getServerTimeBase();
        long localtime = BizSettings.getLocalTimeBase();
        Logger.info(strings[3], new StringBuilder(strings[9]).append(servertime).append(strings[8]).append(localtime).toString());
        return servertime + (System.currentTimeMillis() - localtime);
    }


    static {
        // Strings are stored XOR-encoded with a repeating five-character key
        String[] encodedStrings = new String[]{
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", ""};
        String[] decodedStrings = new String[encodedStrings.length];
        for (int arrayIndex = 0; arrayIndex < encodedStrings.length; arrayIndex++) {
            char[] stringArray = encodedStrings[arrayIndex].toCharArray();
            for (int charIndex = 0; charIndex < stringArray.length; charIndex++) {
                switch (charIndex % 5) {
                    case 0:
                        stringArray[charIndex] ^= 72;
                        break;
                    case 1:
                        stringArray[charIndex] ^= 44;
                        break;
                    case 2:
                        stringArray[charIndex] ^= 101;
                        break;
                    case 3:
                        stringArray[charIndex] ^= 85;
                        break;
                    default:
                        stringArray[charIndex] ^= 104;
                        break;
                }
            }
            // Interning makes each table entry share the JVM's pooled instance for equal text.
            decodedStrings[arrayIndex] = new String(stringArray).intern();
        }
        strings = decodedStrings;
    }

    /**
     * Sorts newest ctime first; entries with equal ctime fall back to ascending user id, so the
     * order is fully fixed.
     */
    public static final class BlacklistComparator implements Comparator {
        public int compare(Object first, Object second) {
            JsonModels.BlacklistEntity firstEntity = (JsonModels.BlacklistEntity) first;
            JsonModels.BlacklistEntity secondEntity = (JsonModels.BlacklistEntity) second;
            if (firstEntity.ctime > secondEntity.ctime) {
                return -1;
            } else if (firstEntity.ctime < secondEntity.ctime) {
                return 1;
            } else if (firstEntity.userInfo.getUserID() > secondEntity.userInfo.getUserID()) {
                return 1;
            } else if (firstEntity.userInfo.getUserID() < secondEntity.userInfo.getUserID()) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Higher top time (pinned later) comes first, then newer creation time; ties on both compare
     * equal.
     */
    public static final class AnnouncementComparator implements Comparator {
        public int compare(Object first, Object second) {
            GroupAnnouncement firstAnnouncement = (GroupAnnouncement) first;
            GroupAnnouncement secondAnnouncement = (GroupAnnouncement) second;
            if (firstAnnouncement.getTopTime() > secondAnnouncement.getTopTime()) {
                return -1;
            } else if (firstAnnouncement.getTopTime() < secondAnnouncement.getTopTime()) {
                return 1;
            } else if (firstAnnouncement.getCtime() > secondAnnouncement.getCtime()) {
                return -1;
            } else {
                return firstAnnouncement.getCtime() < secondAnnouncement.getCtime() ? 1 : 0;
            }
        }
    }

    /**
     * Ascending by join time, then by uid. Both arguments are cast to GroupMember, so plain
     * GroupMemberInfo instances would fail here.
     */
    public static final class GroupMemberComparator implements Comparator {
        public int compare(Object first, Object second) {
            GroupMemberInfo firstMember = (GroupMemberInfo) first;
            GroupMemberInfo secondMember = (GroupMemberInfo) second;
            if (firstMember.getJoinGroupTime() > secondMember.getJoinGroupTime()) {
                return 1;
            } else if (firstMember.getJoinGroupTime() < secondMember.getJoinGroupTime()) {
                return -1;
            } else if (((GroupMember) firstMember).getUid() > ((GroupMember) secondMember).getUid()) {
                return 1;
            } else {
                return ((GroupMember) firstMember).getUid() < ((GroupMember) secondMember).getUid() ? -1 : 0;
            }
        }
    }

    /**
     * Oldest message first by creation time.
     */
    public static final class MessageTimeComparator implements Comparator {
        public int compare(Object first, Object second) {
            Message firstMessage = (Message) first;
            Message secondMessage = (Message) second;
            if (firstMessage.getCreateTime() > secondMessage.getCreateTime()) {
                return 1;
            } else {
                return firstMessage.getCreateTime() < secondMessage.getCreateTime() ? -1 : 0;
            }
        }
    }

    /**
     * Ascending numeric order; the unboxing throws NullPointerException if either value is null.
     */
    public static final class LongComparator implements Comparator {
        public int compare(Object first, Object second) {
            Long firstValue = (Long) first;
            Long secondValue = (Long) second;
            if (firstValue > secondValue) {
                return 1;
            } else {
                return firstValue < secondValue ? -1 : 0;
            }
        }
    }

    /**
     * Ascending by user id only, so two entries for the same id compare equal.
     */
    public static final class UserIdComparator implements Comparator {
        public int compare(Object first, Object second) {
            UserInfo firstUser = (UserInfo) first;
            UserInfo secondUser = (UserInfo) second;
            if (firstUser.getUserID() > secondUser.getUserID()) {
                return 1;
            } else {
                return firstUser.getUserID() < secondUser.getUserID() ? -1 : 0;
            }
        }
    }

}
