/*
 * Keeps a per-group set of member user ids in memory, loaded lazily from MemberCleanupHandler
 * under a key derived from the group id. Each public method goes through loadMembers, so the sets
 * in memoryCache are the live objects that callers change. Before handing work to
 * MemberCleanupHandler, addMember and sendMessages pass the set to CallbackUtils.trimOversizedSet.
 */
package cn.zensaro.biz.conversation;

import cn.zensaro.biz.im.dispatch.ImMessageProto;
import cn.zensaro.biz.message.ConversationDao2;
import cn.zensaro.biz.message.MemberCleanupHandler;
import cn.zensaro.biz.util.CallbackUtils;
import cn.zensaro.log.Logger;
import cn.zensaro.common.task.Task;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class GroupMemberCache {
	// Obfuscated string table, decoded once when the class is loaded.
	private static final String[] strings = {
		decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
	};
	private static GroupMemberCache instance = null;
	/**
	 * Maps a group id to its cached set of user ids. Only clear empties it.
	 */
	private Map<Long, Set<Long>> memberCache = new HashMap<Long, Set<Long>>();

	private GroupMemberCache() {
	}

	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int index = 0;
		do {
			int shift = index % 5;
			chars[index] = (char) (chars[index] ^ (shift != 0 ? shift != 1 ? shift != 2 ? shift != 3 ? 35 : 13 : 51 : 79 : 40));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
	
	public synchronized static GroupMemberCache getInstance() {
		if (null == instance) {
			instance = new GroupMemberCache();
		}
		return instance;
	}

	/**
	 * The first access for a group stores whatever loadMemberIds returns, and later calls reuse
	 * that same set object.
	 */
	private Set<Long> loadMembers(long gid) {
		Set<Long> uidSet = memberCache.get(gid);
		if (uidSet == null) {
			String key = buildKey(gid);
			uidSet = MemberCleanupHandler.loadMemberIds(key);
			memberCache.put(gid, uidSet);
		}
		return uidSet;
	}
	
	/**
	 * Group id 0 gets the fixed key in entry 0. Any other id gets the prefix in entry 1 followed
	 * by hashTarget of its decimal form. For example, 42 becomes the prefix plus hashTarget("42",
	 * "").
	 */
	private static String buildKey(long gid) {
		if (0 == gid) {
			return strings[0];
		} else {
			StringBuilder sb = new StringBuilder(strings[1]);
			sb.append(ConversationDao2.hashTarget(String.valueOf(gid), ""));
			return sb.toString();
		}
	}

	/**
	 * The set is trimmed before the add. A Task is returned only when uid was not yet in the set;
	 * otherwise the result is null.
	 */
	public final cn.zensaro.common.task.Task<Long> addMember(long gid, long uid, long startTime) {
		String key = buildKey(gid);
		Set<Long> memberSet = loadMembers(gid);
		CallbackUtils.trimOversizedSet(memberSet, key);
		if (memberSet.add(uid)) {
			return MemberCleanupHandler.addMember(uid, startTime, key);
		}
		
		return null;
	}

	/**
	 * Drops the uids that are already cached as members of the group and returns the remaining ones.
	 */
	public final Collection<Long> removeMembers(long gid, Collection<Long> uids) {
		// An empty input returns at once without loading the set. Otherwise the caller's
		// collection is changed in place: uids {1,2,3} with cached {2} becomes {1,3}.
		if (uids.isEmpty()) {
			Logger.info(strings[4], strings[3]);
			return uids;
		}
		
		Set<Long> localMemberSet = loadMembers(gid);
		Logger.info(strings[4], new StringBuilder(strings[5]).append(gid).append(strings[2]).append(localMemberSet).toString());
        uids.removeAll(localMemberSet);

		return uids;
	}

	public final boolean hasMember(long gid, long uid) {
		Set<Long> localMemberSet = loadMembers(gid);
		return (localMemberSet != null && localMemberSet.contains(uid));
	}

	public final cn.zensaro.common.task.Task<Void> sendMessages(long gid, Collection<ImMessageProto.GroupEventParams> groupEventParamsList) {
		if (groupEventParamsList == null || groupEventParamsList.isEmpty()) {
			// A null or empty list yields an already-completed task whose result is null.
			return Task.forResult(null);
		}

		String key = buildKey(gid);
		Set<Long> localMemberSet = loadMembers(gid);
		CallbackUtils.trimOversizedSet(localMemberSet, key);
		return MemberCleanupHandler.addEventMembers(groupEventParamsList, key, gid);
	}

	public final void clear() {
		memberCache.clear();
	}

	/**
	 * Changes only the in-memory set and starts no MemberCleanupHandler task, unlike addMember.
	 */
	public final void cacheMember(long gid, long uid) {
		Set<Long> uidSet = loadMembers(gid);
		uidSet.add(uid);
	}

}
