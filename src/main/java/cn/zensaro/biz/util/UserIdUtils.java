/*
 * Translates user ids to username and appKey and back, caching both directions in two concurrent
 * maps that recordUserId fills together. Lookups try the maps, then UserInfoCache. Only loadUsers
 * goes to the server, starting one GetUserInfoTask per unknown id and reporting once all replies
 * are in. Each public lookup ends in getUserId, known or loadUsers, and the name lookups turn the
 * UserInfo list into usernames. clearCache drops the maps but not UserInfoCache.
 */
package cn.zensaro.biz.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import cn.zensaro.biz.conversation.UserInfoCache;
import cn.zensaro.biz.conversation2.UserInfo2;
import cn.zensaro.biz.httptask.task.GetUserInfoTask;
import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.model.UserInfo;

/**
 * Maps user ids to (username, appKey) in memory, backed by the user cache; ids known to neither are fetched
 * from the server with GetUserInfoTask.
 */
public final class UserIdUtils {
    /** uid -> {username, appKey} */
    private static final Map<Long, String[]> names = new ConcurrentHashMap<>();
    /** [appKey, username] -> uid */
    private static final Map<List<String>, Long> ids = new ConcurrentHashMap<>();

    private UserIdUtils() {
    }

    /** Result of a single-user lookup ({@link #getUserName}) or of a list lookup ({@link #getUsernames}). */
    public abstract static class Callback {
        /**
         * Both methods do nothing unless overridden: getUserName calls onResult, getUsernames
         * calls gotResult.
         */
        public void onResult(String userName, String appKey) {
        }

        public void gotResult(int status, String desc, List<String> userNames) {
        }
    }

    /** Result of a lookup of usernames, in the order of the ids asked for. */
    public abstract static class LookupCallback {
        /**
         * Passed to the GetUserInfoListCallback that getUserNames builds; true with the
         * no-argument constructor.
         */
        final boolean runInUIThread;

        public LookupCallback() {
            this(true);
        }

        public LookupCallback(boolean runInUIThread) {
            this.runInUIThread = runInUIThread;
        }

        public abstract void gotResult(int status, String desc, List<String> userNames);
    }

    public static void recordUserId(String userName, String appKey, long uid) {
        // A zero id or null name is not recorded, so a lookup that found nothing leaves no entry
        // and is retried next time.
        if (uid == 0 || userName == null) {
            return;
        }
        // A null appKey is kept as "", so lookups with null and "" hit the same entry, and
        // getAppkey then returns "".
        String key = appKey == null ? "" : appKey;
        names.put(uid, new String[]{userName, key});
        ids.put(Arrays.asList(key, userName), uid);
    }

    public static void clearCache() {
        names.clear();
        ids.clear();
    }

    public static long getUserId(String appKey, String userName) {
        Long uid = ids.get(Arrays.asList(appKey == null ? "" : appKey, userName));
        if (uid != null) {
            return uid;
        }
        // Map miss: asks the user cache; recordUserId skips a 0 result, so only found ids are
        // cached.
        long stored = UserInfoCache.queryUserIdByAppKey(appKey, userName);
        recordUserId(userName, appKey, stored);
        return stored;
    }

    public static String getAppkey(long uid) {
        String[] entry = known(uid);
        return entry == null ? null : entry[1];
    }

    public static String toAppKey(Long uid) {
        return getAppkey(uid);
    }

    public static void getUserName(long uid, final Callback callback) {
        getUsernames(Collections.singletonList(uid), new Callback() {
            @Override
            public void gotResult(int status, String desc, List<String> userNames) {
                // A failed lookup calls nothing on the caller's callback; on success the single id
                // yields one name, and loadUsers records the user before reporting.
                if (status == 0) {
                    callback.onResult(userNames.get(0), getAppkey(uid));
                }
            }
        });
    }

    public static void getUsernames(List<Long> uids, final Callback callback) {
        getUserNames(uids, new LookupCallback(false) {
            @Override
            public void gotResult(int status, String desc, List<String> userNames) {
                callback.gotResult(status, desc, userNames);
            }
        });
    }

    public static void lookup(Long uid, LookupCallback callback) {
        getUserNames(uid, callback);
    }

    public static void getUserNames(long uid, LookupCallback callback) {
        getUserNames(Collections.singletonList(uid), callback);
    }

    /** Usernames of the given ids; unknown ids are fetched one by one, the callback runs once all are in. */
    public static void getUserNames(final List<Long> uids, final LookupCallback callback) {
        loadUsers(uids, new GetUserInfoListCallback(callback.runInUIThread) {
            @Override
            public void gotResult(int status, String desc, List<UserInfo> users) {
                // On failure report passes an empty list, so userNames is empty too; on success it
                // holds one name per id, in request order.
                List<String> userNames = new ArrayList<>();
                if (users != null) {
                    for (UserInfo user : users) {
                        userNames.add(user.getUserName());
                    }
                }
                callback.gotResult(status, desc, userNames);
            }
        });
    }

    public static void getUserInfo(long uid, GetUserInfoListCallback callback) {
        loadUsers(Collections.singletonList(uid), callback);
    }

    public static void getUserInfos(Collection<Long> uids, GetUserInfoListCallback callback) {
        loadUsers(new ArrayList<>(uids), callback);
    }

    public static void getUserInfoList(Collection<Long> uids, GetUserInfoListCallback callback) {
        loadUsers(new ArrayList<>(uids), callback);
    }

    private static String[] known(long uid) {
        String[] entry = names.get(uid);
        if (entry == null) {
            // Falls back to the user cache and records what it finds, so the next call hits the
            // map.
            UserInfo2 user = UserInfoCache.getInstance().getUser(uid);
            if (user != null) {
                recordUserId(user.getUserName(), user.getAppKey(), uid);
                entry = names.get(uid);
            }
        }
        return entry;
    }

    /** Users of the given ids from the cache, else from the server; reports the first failure or the whole list. */
    private static void loadUsers(final List<Long> uids, final GetUserInfoListCallback callback) {
        // One slot per requested id, so results keep the request order even when replies arrive
        // out of order.
        final UserInfo[] users = new UserInfo[uids.size()];
        // One more than the ids: the extra count is released after the loop, so no reply can
        // report while tasks are still being started. Example: ids [7, 9] with 7 cached start at
        // 3, which drops to 2 for 7. Then 9's reply and the loop's end take it to 0 in either
        // order, and the last of them reports. With no ids, 1 drops to 0 at once and an empty list
        // is reported.
        final AtomicInteger pending = new AtomicInteger(uids.size() + 1);
        final int[] failure = {0};
        for (int i = 0; i < users.length; i++) {
            final int slot = i;
            long uid = uids.get(i);
            users[i] = UserInfoCache.getInstance().getUser(uid);
            if (users[i] != null) {
                recordUserId(users[i].getUserName(), users[i].getAppKey(), uid);
                pending.decrementAndGet();
                continue;
            }
            new GetUserInfoTask(uid, new GetUserInfoTask.GetUserCallback() {
                @Override
                public void onUserInfo(int status, UserInfo info) {
                    if (status == 0 && info != null) {
                        users[slot] = info;
                        recordUserId(info.getUserName(), info.getAppKey(), info.getUserID());
                    } else {
                        // A task that reports 0 without a user counts as failure 898002; each
                        // failure overwrites the previous one, so the status reported is from the
                        // last failure to arrive.
                        failure[0] = status == 0 ? 898002 : status;
                    }
                    if (pending.decrementAndGet() == 0) {
                        report(callback, failure[0], users);
                    }
                }
            }, false, false, false).execute();
        }
        if (pending.decrementAndGet() == 0) {
            report(callback, failure[0], users);
        }
    }

    private static void report(GetUserInfoListCallback callback, int status, UserInfo[] users) {
        // On failure the users found are dropped and an empty list goes out; on success the list
        // keeps the request order.
        CallbackUtils.dispatchResult(callback, status, status == 0 ? "" : "user lookup failed",
                status == 0 ? new ArrayList<>(Arrays.asList(users)) : new ArrayList<UserInfo>());
    }
}
