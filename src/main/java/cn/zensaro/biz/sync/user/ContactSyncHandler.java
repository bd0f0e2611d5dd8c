/*
 * Collects contact-related changes from sync events and applies them to the local user and group
 * caches. In full-sync mode, prepareSync only reads the sync type from desc, and doSync re-fetches
 * the whole list for that type through one of the Get*Task classes. Otherwise, prepareSync folds
 * the events, oldest first, into four id sets and a memo map. doSync then looks up the affected
 * users or groups and, on success, writes friend flags, user flags, memo data or group config
 * values according to syncType. The sets, map and syncType are instance state, so prepareSync must
 * run before doSync.
 */
package cn.zensaro.biz.sync.user;

import android.content.ContentValues;

import cn.jiguang.api.JCoreInterface;
import cn.zensaro.biz.BizSettings;
import cn.zensaro.biz.conversation.GroupMemberCache;
import cn.zensaro.biz.conversation.UserInfoCache;
import cn.zensaro.biz.httptask.task.GetBlackListTask;
import cn.zensaro.biz.httptask.task.GetBlockedGroupsTask;
import cn.zensaro.biz.httptask.task.GetFriendListTask;
import cn.zensaro.biz.httptask.task.GetGroupInfoListTask;
import cn.zensaro.biz.httptask.task.GetGroupInfoListTaskMng;
import cn.zensaro.biz.httptask.task.GetNoDisturbListTask;
import cn.zensaro.biz.httptask.task.JsonModels;
import cn.zensaro.biz.message.GroupConfigCache;
import cn.zensaro.biz.im.dispatch.ImMessageProto.GroupEventParams;
import cn.zensaro.biz.util.CallbackUtils;
import cn.zensaro.biz.util.UserIdUtils;
import cn.zensaro.broadcast.JsonUtil;
import cn.zensaro.log.Logger;
import cn.jpush.im.api.BasicCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactSyncHandler extends AbstractSyncHandler {
    private static final String[] STRINGS;
    private static final String TAG = ContactSyncHandler.class.getSimpleName();

    /**
     * addedUids and removedUids are changed only by updateUidSets, which removes ids from one set
     * whenever it adds them to the other. An id therefore sits in at most one of the two.
     */
    private final Set<Long> addedUids = new LinkedHashSet<>();
    private final Set<Long> removedUids = new LinkedHashSet<>();
    /**
     * Memo data per user id, built from extra 7 events and merged field by field; extra 6 events
     * drop the entry.
     */
    private final Map<Long, JsonModels.ContactInfoEntity> contactInfos = new HashMap<>();

    /**
     * Group-side pair, kept disjoint by updateUidSets in the same way as the user pair.
     */
    private final Set<Long> blockedUids = new LinkedHashSet<>();
    private final Set<Long> unblockedUids = new LinkedHashSet<>();

    /**
     * In full sync this is parsed from desc. Otherwise it holds the type of the last processed
     * event, so a mixed batch is applied under the type of its newest event not sent by this user.
     */
    private int syncType;

    // Decodes the XOR-encoded string table
    static {
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int keyIndex = pos % 5;
                chars[pos] = (char) (chars[pos] ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 17 : 31 : 3 : 13 : 83));
            }
            decoded[index] = new String(chars).intern();
        }
        STRINGS = decoded;
    }

    static boolean isContactSyncType(int eventType) {
        // Covers types 100 to 103 inclusive, the same values doSync switches on.
        return eventType >= 100 && eventType <= 103;
    }

    private static boolean isNotBlockedGroupsType(int eventType) {
        // Type 103 is the only type whose extra 1 and 2 events go to the group pair
        // (blockedUids/unblockedUids) instead of the user pair.
        return 103 != eventType;
    }

    @Override
    protected final void prepareSync(String desc, List<GroupEventParams> events, int hasMore) {
        // When the base class's fullSync is set, the events are ignored here and doSync re-fetches
        // whole lists instead.
        if (fullSync) {
            Logger.debug(TAG, STRINGS[7]);
            if (desc != null) {
                try {
                    // The second field of desc is the sync type. A non-numeric field is logged and
                    // leaves syncType unchanged.
                    syncType = Integer.parseInt(desc.split("")[1]);
                } catch (NumberFormatException e) {
                    Logger.error(TAG, STRINGS[10]);
                }
            }
            return;
        }

        // Sorting a copy by ctime, ascending, lets later events override earlier ones in the id
        // sets without reordering the caller's list.
        List<GroupEventParams> sortedEvents = new ArrayList<>(events);
        Collections.sort(sortedEvents, Comparator.comparingLong(GroupEventParams::getCtime));
        for (GroupEventParams event : sortedEvents) {
            // Events sent by the current user are skipped entirely.
            if (JCoreInterface.getUid() == event.getFromUid()) {
                Logger.notice(TAG, STRINGS[16]);
                continue;
            }
            Logger.debug(TAG, STRINGS[9] + event.getEventId() + STRINGS[18] + event.getCtime() + STRINGS[17] + event.getEventType() + STRINGS[4] + event.getExtra() + STRINGS[12] + event.getDesc().toStringUtf8() + STRINGS[14] + event.getToUidList());

            List<Long> userIds = event.getToUidList();
            syncType = event.getEventType();

            // extra selects the change. 1 and 2 depend on the type. 5 to 7, 31 and 32 act on the
            // user pair, while 33 and 34 act on the group pair. 35 and 36 set the global block
            // state immediately instead of in doSync.
            switch (event.getExtra()) {
                case 1:
                    // Example: type 100 with extra 1 calls updateUidSets(true, true, ids), which
                    // moves the ids into removedUids. Type 103 with extra 1 gives (false, true)
                    // and moves them into unblockedUids.
                    updateUidSets(isNotBlockedGroupsType(syncType), true, userIds);
                    break;
                case 2:
                    updateUidSets(isNotBlockedGroupsType(syncType), false, userIds);
                    break;
                case 5:
                    updateUidSets(true, true, userIds);
                    break;
                case 6:
                    updateUidSets(true, false, userIds);
                    // The memo data collected for these users is dropped, so doSync will not write
                    // it.
                    for (Long uid : userIds) {
                        contactInfos.remove(uid);
                    }
                    break;
                case 7:
                    updateUidSets(true, true, userIds);
                    // Only the first target id receives the memo data, so this case needs a
                    // non-empty to-uid list.
                    long targetUid = userIds.get(0);
                    JsonModels.ContactInfoEntity newContactInfo = JsonUtil.fromExposedJson(event.getDesc().toStringUtf8(), JsonModels.ContactInfoEntity.class);
                    JsonModels.ContactInfoEntity oldContactInfo = contactInfos.get(targetUid);
                    // An existing entry keeps any memo field that the new JSON leaves null. With
                    // no entry, the parsed object is stored as is.
                    if (oldContactInfo != null) {
                        if (newContactInfo.memo_name != null) {
                            oldContactInfo.memo_name = newContactInfo.memo_name;
                        }
                        if (newContactInfo.memo_others != null) {
                            oldContactInfo.memo_others = newContactInfo.memo_others;
                        }
                    } else {
                        contactInfos.put(targetUid, newContactInfo);
                    }
                    break;
                case 31:
                    updateUidSets(true, true, userIds);
                    break;
                case 32:
                    updateUidSets(true, false, userIds);
                    break;
                case 33:
                    updateUidSets(false, true, userIds);
                    break;
                case 34:
                    updateUidSets(false, false, userIds);
                    break;
                case 35:
                    BizSettings.setGlobalBlockState(1);
                    break;
                case 36:
                    BizSettings.setGlobalBlockState(0);
                    break;
                default:
                    break;
            }
        }
        Logger.debug(TAG, STRINGS[13] + hasMore + STRINGS[8] + syncType + STRINGS[11] + removedUids + STRINGS[5] + addedUids + STRINGS[15] + unblockedUids + STRINGS[6] + blockedUids + STRINGS[19]);
    }

    @Override
    protected final void doSync(final List<GroupEventParams> events, final BasicCallback callback) {
        // Starts the list task matching syncType and reports status 0 right after calling execute,
        // using no result from the task; types outside 100 to 103 start nothing.
        if (fullSync) {
            Logger.debug(TAG, STRINGS[1] + syncType);
            switch (syncType) {
                case 100:
                    new GetFriendListTask(null, false).execute();
                    break;
                case 101:
                    new GetBlackListTask(null, false).execute();
                    break;
                case 102:
                    new GetNoDisturbListTask(false).execute();
                    break;
                case 103:
                    new GetBlockedGroupsTask(null, false).execute();
                    break;
                default:
                    break;
            }
            CallbackUtils.invokeCallback(callback, 0, STRINGS[0]);
        } else {
            // Removed ids come before added ids, and unblocked before blocked. These lists only
            // drive the lookups; the cache updates below read the field sets themselves.
            List<Long> toAccessUids = new ArrayList<>(removedUids);
            toAccessUids.addAll(addedUids);
            List<Long> toAccessGids = new ArrayList<>(unblockedUids);
            toAccessGids.addAll(blockedUids);
            // Nothing changed, because every event was sent by this user or mapped to no set. The
            // sync succeeds at once, and the return skips the sendMessages call at the end.
            if (toAccessUids.isEmpty() && toAccessGids.isEmpty()) {
                CallbackUtils.invokeCallback(callback, 0, STRINGS[0]);
                return;
            }

            // When any user id changed, only this branch applies the updates and invokes callback,
            // once the username lookup answers.
            if (!toAccessUids.isEmpty()) {
                UserIdUtils.getUsernames(toAccessUids, new UserIdUtils.Callback() {
                    @Override
                    public final void gotResult(int status, String desc, List<String> usernames) {
                        // On failure no cache is touched, but the lookup's status and desc still
                        // reach callback.
                        if (status == 0) {
                            ContentValues values = new ContentValues();
                            switch (syncType) {
                                case 100:
                                    UserInfoCache.getInstance().updateContactInfos(contactInfos);
                                    // removedUids are passed with true and addedUids with false.
                                    UserInfoCache.getInstance().updateFriendFlags(removedUids, true);
                                    UserInfoCache.getInstance().updateFriendFlags(addedUids, false);
                                    break;
                                case 101:
                                    UserInfoCache.getInstance().updateFlagForUsers(removedUids, true);
                                    UserInfoCache.getInstance().updateFlagForUsers(addedUids, false);
                                    break;
                                case 102:
                                    new GetNoDisturbListTask(false).execute(); // no per-user no-disturb setter: re-fetch the list
                                    // The same key is reused: unblockedUids are passed with 1,
                                    // then the value under that key is replaced by 0 for
                                    // blockedUids.
                                    values.put(STRINGS[3], 1);
                                    GroupConfigCache.updateGroupConfigs(unblockedUids, values);
                                    values.put(STRINGS[3], 0);
                                    GroupConfigCache.updateGroupConfigs(blockedUids, values);
                                    break;
                                case 103:
                                    // Same pattern as type 102, with the other config key.
                                    values.put(STRINGS[2], 1);
                                    GroupConfigCache.updateGroupConfigs(unblockedUids, values);
                                    values.put(STRINGS[2], 0);
                                    GroupConfigCache.updateGroupConfigs(blockedUids, values);
                                    break;
                                default:
                                    break;
                            }
                        }
                        CallbackUtils.invokeCallback(callback, status, desc);
                    }
                });
            }

            // Group changes are resolved by a batch group-info fetch keyed by gid, with each entry
            // starting from only its id.
            if (!toAccessGids.isEmpty()) {
                Map<Long, GetGroupInfoListTaskMng.GroupEntity> gids = new LinkedHashMap<>();
                for (long gid : toAccessGids) {
                    GetGroupInfoListTaskMng.GroupEntity groupEntity = new GetGroupInfoListTaskMng.GroupEntity(gid, null);
                    gids.put(gid, groupEntity);
                }
                new GetGroupInfoListTask(BizSettings.getCurrentUser(), gids, new GetGroupInfoListTask.GetGroupInfoInBatchCallback() {
                    @Override
                    public final void gotResult(int status, String desc, Map<Long, GetGroupInfoListTaskMng.GroupEntity> gids) {
                        if (!toAccessUids.isEmpty()) {
                            return; // the users' branch runs the update and the callback
                        }
                        // This point is reached only when no user id changed, so exactly one of
                        // the two branches invokes callback.
                        if (status == 0) {
                            ContentValues values = new ContentValues();
                            switch (syncType) {
                                case 100:
                                    UserInfoCache.getInstance().updateContactInfos(contactInfos);
                                    UserInfoCache.getInstance().updateFriendFlags(removedUids, true);
                                    UserInfoCache.getInstance().updateFriendFlags(addedUids, false);
                                    break;
                                case 101:
                                    UserInfoCache.getInstance().updateFlagForUsers(removedUids, true);
                                    UserInfoCache.getInstance().updateFlagForUsers(addedUids, false);
                                    break;
                                case 102:
                                    new GetNoDisturbListTask(false).execute(); // no per-user no-disturb setter: re-fetch the list
                                    values.put(STRINGS[3], 1);
                                    GroupConfigCache.updateGroupConfigs(unblockedUids, values);
                                    values.put(STRINGS[3], 0);
                                    GroupConfigCache.updateGroupConfigs(blockedUids, values);
                                    break;
                                case 103:
                                    values.put(STRINGS[2], 1);
                                    GroupConfigCache.updateGroupConfigs(unblockedUids, values);
                                    values.put(STRINGS[2], 0);
                                    GroupConfigCache.updateGroupConfigs(blockedUids, values);
                                    break;
                                default:
                                    break;
                            }
                        }
                        CallbackUtils.invokeCallback(callback, status, desc);
                    }
                }, false).execute();
            }
        }
        // Reached in full sync and whenever a lookup was started, but not after the no-change
        // return above.
        GroupMemberCache.getInstance().sendMessages(0L, events);
    }

    /**
     * The first flag picks the pair: true for addedUids/removedUids, false for
     * blockedUids/unblockedUids. The second flag picks the direction: true moves ids into
     * removedUids or unblockedUids, false into addedUids or blockedUids. Either way the ids leave
     * the other set of the pair, so the latest event for an id wins.
     */
    private void updateUidSets(boolean isAdd, boolean isRemove, List<Long> uids) {
        if (isAdd && isRemove) {
            addedUids.removeAll(uids);
            removedUids.addAll(uids);
        } else if (isAdd) {
            addedUids.addAll(uids);
            removedUids.removeAll(uids);
        } else if (isRemove) {
            blockedUids.removeAll(uids);
            unblockedUids.addAll(uids);
        } else {
            blockedUids.addAll(uids);
            unblockedUids.removeAll(uids);
        }
    }

}
