/*
 * Keeps an in-memory LRU cache of GroupInfoImpl objects keyed by group id in front of the
 * persistent stores GroupAnnouncementDao, GroupCache and GroupConfigCache. The static methods pass
 * straight through to those stores and never touch the cache. Only getGroup loads groups into the
 * cache. Every other instance method writes to the store first, and only when that write reports
 * success does it patch the cached object, if one is already present. Member replacement and
 * addition then refresh the group conversation's title through updateGroupTitle.
 */
package cn.zensaro.biz.conversation;

import android.content.ContentValues;
import android.text.TextUtils;

import cn.zensaro.biz.BizSettings;
import cn.zensaro.biz.conversation2.GroupAnnouncementInfo;
import cn.zensaro.biz.conversation2.GroupInfoImpl;
import cn.zensaro.biz.conversation2.GroupMember;
import cn.zensaro.biz.message.GroupAnnouncementDao;
import cn.zensaro.biz.message.GroupCache;
import cn.zensaro.biz.message.GroupConfigCache;
import cn.zensaro.log.Logger;
import cn.zensaro.common.cache.Cache2;
import cn.zensaro.common.cache.impl.LruCache;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupAnnouncement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class AnnouncementCache {
	// Obfuscated string table, decoded once when the class is loaded.
	private static final String[] strings = {
		decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
	};
	private static final String tag = AnnouncementCache.class.getSimpleName();
	/**
	 * Created lazily by getInstance, under the class lock.
	 */
	private static AnnouncementCache instance = null;
	/**
	 * Filled only by getGroup, so the update methods below change only groups that were already
	 * read once.
	 */
	private Cache2<Long, GroupInfoImpl> cache = new LruCache<Long, GroupInfoImpl>();

	private AnnouncementCache() {
	}

	/**
	 * Each character is XORed with one of five fixed key values, picked by its index modulo 5, and
	 * the resulting string is interned.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int index = 0;
		do {
			int shift = index % 5;
			chars[index] = (char) (chars[index] ^ (shift != 0 ? shift != 1 ? shift != 2 ? shift != 3 ? 86 : 53 : 120 : 63 : 15));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
	
	/**
     * Return the instance of the class.
     *
     * @return AnnouncementCache
     */
    public synchronized static AnnouncementCache getInstance() {
        if (instance == null) {
            instance = new AnnouncementCache();
        }
        return instance;
    }
	
    public static void setGroupType(final long gid, final int groupType) {
    	GroupAnnouncementDao.saveGroupType(gid, groupType);
    }
    
    /**
     * 更新群聊设置
     */
    public static void updateGroupSettings(final long gid, final int groupType, final boolean isSilent, final long reminderTime) {
    	// The silence flag and reminder time are sent as column values under table entries 11 and
    	// 10. The group type is passed as its own argument.
    	ContentValues values = new ContentValues();
        values.put(strings[11], isSilent);
        values.put(strings[10], reminderTime);
        
    	GroupAnnouncementDao.updateGroupSettings(gid, groupType, values);
    }
    
    /**
     * Only rewrites a group that already has a row. A group id with no row is silently ignored,
     * not inserted.
     */
    public static void saveGroup(final GroupAnnouncementInfo group) {
        if (GroupAnnouncementDao.exists(group.getGroupID())) {
            GroupAnnouncementDao.saveGroupInfo(group);
        }
    }

    public static void deleteGroup(final long gid) {
        GroupAnnouncementDao.delete(gid);
    }

    /**
     * If no rows exist for gid, the announcements are inserted directly. Otherwise the old rows
     * must be deleted first. When that delete returns false, nothing is inserted and the old rows
     * remain.
     */
    public static <T extends GroupAnnouncement> void saveAnnouncements(final long gid, final Collection<T> announcements) {
        if (!GroupAnnouncementDao.exists(gid) || GroupAnnouncementDao.delete(gid)) {
            GroupAnnouncementDao.saveAnnouncements(announcements);
        }
    }
    
    public static List<GroupAnnouncementInfo> getGroupList(final long gid) {
    	return GroupAnnouncementDao.queryGroupInfos(new ArrayList<GroupAnnouncementInfo>(), gid);
    }

    /**
     * Get all the announcement of a certain group.
     *
     * @param gid group id
     * @return A list of announcement.
     */
    public static List<GroupAnnouncement> getAnnouncements(final long gid) {
        return GroupAnnouncementDao.queryAnnouncements(new ArrayList<GroupAnnouncement>(), gid);
    }

    /**
     * A group counts as inactive when its member table, whose name is derived from gid, holds no
     * members.
     */
    public static boolean isGroupInactive(final long gid) {
        return !GroupCache.hasMembers(GroupCache.getTableName(gid));
    }

    public static boolean isGroupMissing(final long gid) {
        return !GroupAnnouncementDao.exists(gid);
    }
    
	private GroupInfoImpl getCachedGroup(final long gid) {
		return cache.get(gid);
	}
	
	/**
	 * Renames only an unnamed group whose conversation exists and whose title is empty, equals the
	 * target id, or belongs to a group of at most five members. For example, an unnamed group with
	 * 3 members titled "Team" is renamed, while one with 8 members and the same title keeps it.
	 * Calling getGroup here may load the group into the cache.
	 */
	private void updateGroupTitle(final long gid) {
		final GroupInfoImpl group = getGroup(gid);
		final Conversation conv = ConversationManager.getInstance().getGroupConversationById(gid);
		if (group != null) {
			if (TextUtils.isEmpty(group.getGroupName())
					&& conv != null
					&& (TextUtils.isEmpty(conv.getTitle()) || conv.getTitle().equalsIgnoreCase(conv.getTargetId()) || group.getMemberIds().size() <= 5)) {		
				Logger.info(tag, strings[9]);
				ConversationManager.getInstance().updateTitle(ConversationType.group, String.valueOf(gid), "", group.buildDisplayNames(conv.getTitle()));
			}
		}
	}
	
	/**
     * 获取群组详细信息
     */
	public synchronized final GroupInfoImpl getGroup(long gid) {
		// A cache miss falls back to GroupConfigCache. A null result is not cached, so the next
		// call tries the store again.
		GroupInfoImpl groupInfo = getCachedGroup(gid);
    	if (groupInfo == null) {
    		groupInfo = GroupConfigCache.loadGroup(gid);
        	
        	if (groupInfo != null) {
        		if (groupInfo != null) {
        			// The entry is keyed by the loaded object's own group id, not by the gid
        			// argument.
        			cache.put(groupInfo.getGroupID(), groupInfo);
        		}
        	}
    	} 
    	return groupInfo;
	}
	
	public final void updateOwner(final long gid, final long adminUserId) {
        // Nothing happens when the owner is unchanged or when the store rejects the change. The
        // cached copy is told both the old and the new owner ids.
        final long oldOwnerID = GroupCache.getOwnerId(gid);
        if (oldOwnerID != adminUserId && GroupCache.setGroupOwner(gid, oldOwnerID, adminUserId)) {
            final GroupInfoImpl groupInfo = getCachedGroup(gid);
            if (groupInfo != null) {
                groupInfo.changeOwner(oldOwnerID, adminUserId);
            }
        }
	}
	
	public final void updateGroupName(final long gid, final long adminUserId, final String groupName) {
        // Stores groupName as the nickname of member adminUserId. A null name is ignored.
        if (groupName != null && GroupCache.updateNickName(gid, adminUserId, groupName)) {
            final GroupInfoImpl groupInfo = getCachedGroup(gid);
            if (groupInfo != null) {
                groupInfo.setMemberNickname(adminUserId, groupName);
            }
        }
	}

	public final void updateMembers(final long gid, final Collection<Long> members) {
        if (members == null) {
            return;
        }
        final GroupInfoImpl groupInfo = getCachedGroup(gid);
        // If the removed ids include the current user, every member row of the group is dropped
        // and the cached member map is cleared. Otherwise only the listed ids are removed.
        if (members.contains(BizSettings.getCurrentUid())) {
            GroupCache.deleteMembers(gid);
            if (groupInfo != null) {
                groupInfo.setMemberMap(null);
            }
        } else {
            if (GroupCache.removeMembers(gid, members) && groupInfo != null) {
                groupInfo.removeMembers(members);
            }
        }

	}

	public final void setMemberFlags(final long gid, final List<Long> uidList, final int flags) {
        // A null or empty uid list does nothing. The flags go into the column named by table entry
        // 7 for every listed member.
        if (uidList != null && uidList.size() > 0) {
            final ContentValues values = new ContentValues();
            values.put(strings[7], flags);
            if (GroupCache.updateMembers(gid, uidList, values)) {
                final GroupInfoImpl groupInfo = getCachedGroup(gid);
                if (groupInfo != null) {
                    groupInfo.setMemberType(uidList, flags);
                }
            }
        }
	}

	public final void setMemberSilent(final long gid, final List<Long> uidList, final boolean isSilent) {
        // Same flow as setMemberFlags, using the column named by table entry 8 and the cached
        // silence setter.
        if (uidList != null && uidList.size() > 0) {
            final ContentValues values = new ContentValues();
            values.put(strings[8], isSilent);
            if (GroupCache.updateMembers(gid, uidList, values)) {
                final GroupInfoImpl groupInfo = getCachedGroup(gid);
                if (groupInfo != null) {
                    groupInfo.setMemberSilence(uidList, isSilent);
                }
            }
        }
	}

	
    /**
     * 批量替换群成员信息
     */
	public final void replaceMembers(final long gid, final Map<Long, GroupMember> memberMap) {
        final GroupInfoImpl groupInfo = getCachedGroup(gid);
        // Existing rows are deleted only when there are any. If that delete or the insert fails,
        // the cache and the title are left untouched. A null map instead clears all members.
        if (memberMap != null) {
            if ((!GroupCache.hasMembers(GroupCache.getTableName(gid)) || GroupCache.deleteMembers(gid))
                    && GroupCache.addMembers(gid, memberMap.values())) {
                if (groupInfo != null) {
                    groupInfo.setMemberMap(memberMap);
                    // The owner is recomputed because the new member map may name a different
                    // owner.
                    groupInfo.resetOwnerId();
                }
                
                this.updateGroupTitle(gid);
            }
        } else {
            GroupCache.deleteMembers(gid);
            if (groupInfo != null) {
                groupInfo.setMemberMap(null);
            }
        }

	}
	
    public final boolean updateGroup(long gid, ContentValues values) {
        // The cached object copies only the keys present in values. The method returns true on a
        // successful store write, whether or not the group was cached.
        if (GroupConfigCache.updateGroup(gid, values)) {
            final GroupInfoImpl groupInfo = getCachedGroup(gid);
            if (groupInfo != null) {
                if (values.containsKey(strings[2])) {
                    groupInfo.setGroupName(values.getAsString(strings[2]));
                }
                if (values.containsKey(strings[6])) {
                    groupInfo.setGroupDescription(values.getAsString(strings[6]));
                }
                if (values.containsKey(strings[3])) {
                    groupInfo.setNoDisturb(values.getAsInteger(strings[3]).intValue());
                }
                if (values.containsKey(strings[1])) {
                    groupInfo.setGroupBlocked(values.getAsInteger(strings[1]));
                }
                if (values.containsKey(strings[0])) {
                    groupInfo.setAvatarMediaID(values.getAsString(strings[0]));
                }
                if (values.containsKey(strings[4])) {
                    groupInfo.setGroupFlag(values.getAsInteger(strings[4]).intValue());
                }
                if (values.containsKey(strings[5])) {
                    groupInfo.setMaxMemberCount(values.getAsInteger(strings[5]).intValue());
                }
            }
            return true;
        } else {
            return false;
        }
    }

    public final boolean updateGroupFields(final GroupInfoImpl groupInfo, final boolean updateName, final boolean updateDesc) {
        if (groupInfo == null) {
            return false;
        }

        // A null groupInfo returns false without touching the store. The two flags choose whether
        // the name and the description are written and copied into the cached object.
        if (GroupConfigCache.updateGroupInfo(groupInfo, updateName, updateDesc)) {
            final GroupInfoImpl group = getCachedGroup(groupInfo.getGroupID());
            if (group != null) {
                group.copyGroupInfo(groupInfo, updateName, updateDesc);
            }
            return true;
        } else {
            return false;
        }
    }

	public final void clear() {
		// Empties only the in-memory cache. Stored group data stays.
		cache.clear();
	}

	public final void addMembers(long gid, Map<Long, GroupMember> memberMap) {
		// Adds members only to a group that already has member rows. For a group with no rows, the
		// call does nothing.
		if (GroupCache.hasMembers(GroupCache.getTableName(gid)) && GroupCache.addMembers(gid, memberMap.values())) {
            final GroupInfoImpl groupInfo = getCachedGroup(gid);
            if (groupInfo != null) {
                groupInfo.addMembers(memberMap);
            }

            this.updateGroupTitle(gid);
        }
	}
}
