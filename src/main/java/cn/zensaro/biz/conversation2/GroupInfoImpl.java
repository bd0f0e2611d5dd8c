package cn.zensaro.biz.conversation2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.GroupMemberInfo;

/**
 * The IM client's group model, the implementation of the API type GroupInfo: the group's
 * settings and its members by user id.
 */
public class GroupInfoImpl extends GroupInfo {
    /** how many member names make up a group's default name */
    private static final int DEFAULT_NAME_MEMBERS = 5;

    private final Map<Long, GroupMember> members = new LinkedHashMap<>();
    private String groupName;
    private String groupDescription;
    private String avatarMediaID;
    private int blocked;
    private int groupFlag;
    private int maxMemberCount;
    private long ownerId;

    public void setGroupID(long groupID) {
        this.groupID = groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupDescription() {
        return groupDescription;
    }

    public void setGroupDescription(String groupDescription) {
        this.groupDescription = groupDescription;
    }

    public void setAvatarMediaID(String avatarMediaID) {
        this.avatarMediaID = avatarMediaID;
    }

    /** no local copy of a group's avatar is kept (only its media id), so none */
    public File getAvatarFile() {
        return null;
    }

    public void setNoDisturb(int noDisturb) {
        this.noDisturb = noDisturb;
    }

    public void setGroupBlocked(Integer blocked) {
        this.blocked = blocked == null ? 0 : blocked;
    }

    public void setGroupFlag(int groupFlag) {
        this.groupFlag = groupFlag;
    }

    public void setMaxMemberCount(int maxMemberCount) {
        this.maxMemberCount = maxMemberCount;
    }

    /** copies the other record's name (when withName) and description (when withDescription) */
    public void copyGroupInfo(GroupInfoImpl other, boolean withName, boolean withDescription) {
        if (other == null) return;
        if (withName) groupName = other.groupName;
        if (withDescription) groupDescription = other.groupDescription;
    }

    public synchronized Set<Long> getMemberIds() {
        return new LinkedHashSet<>(members.keySet());
    }

    public synchronized GroupMemberInfo getMemberInfo(long uid) {
        return members.get(uid);
    }

    /** replaces the members (none for null) */
    public synchronized void setMemberMap(Map<Long, GroupMember> memberMap) {
        members.clear();
        if (memberMap != null) members.putAll(memberMap);
    }

    public synchronized void addMembers(Map<Long, GroupMember> memberMap) {
        if (memberMap != null) members.putAll(memberMap);
    }

    public synchronized void removeMembers(Collection<Long> uids) {
        if (uids != null) members.keySet().removeAll(uids);
    }

    /** sets the members' type flag (a GroupMemberInfo.Type value) */
    public synchronized void setMemberType(List<Long> uids, int flag) {
        for (Long uid : uids) {
            GroupMember member = members.get(uid);
            if (member != null) member.setFlag(flag);
        }
    }

    public synchronized void setMemberSilence(List<Long> uids, boolean silent) {
        for (Long uid : uids) {
            GroupMember member = members.get(uid);
            if (member != null) member.setKeepSilence(silent);
        }
    }

    /** the member's nickname in this group */
    public synchronized void setMemberNickname(long uid, String nickname) {
        GroupMember member = members.get(uid);
        if (member != null) member.setNickname(nickname);
    }

    /** the old owner becomes a plain member and the new one the owner */
    public synchronized void changeOwner(long oldOwner, long newOwner) {
        GroupMember old = members.get(oldOwner);
        if (old != null) old.setFlag(GroupMemberInfo.Type.group_member.getValue());
        GroupMember owner = members.get(newOwner);
        if (owner != null) owner.setFlag(GroupMemberInfo.Type.group_owner.getValue());
        ownerId = newOwner;
    }

    /** takes the owner from the members again (0 when none is the owner) */
    public synchronized void resetOwnerId() {
        ownerId = 0;
        for (GroupMember member : members.values()) {
            if (member.getType() == GroupMemberInfo.Type.group_owner) ownerId = member.getUid();
        }
    }

    /** as getDefaultName */
    public String buildDisplayNames(String fallback) {
        return getDefaultName(fallback);
    }

    /** a name for a group without one: its first members' display names, or the fallback */
    public synchronized String getDefaultName(String fallback) {
        List<String> names = new ArrayList<>();
        for (GroupMember member : members.values()) {
            if (names.size() == DEFAULT_NAME_MEMBERS) break;
            names.add(member.getDisplayName());
        }
        return names.isEmpty() ? fallback : String.join(",", names);
    }
}
