/*
 * Stand-in for the IM SDK's (JMessage) group member model: the abstract API type that the
 * project's cn.zensaro.biz.conversation2.GroupMember implements.
 */
package cn.jpush.im.android.api.model;

public abstract class GroupMemberInfo {
    /** a member's rank in the group, with the code the member records carry */
    public enum Type {
        group_owner(1), group_keeper(2), group_member(0);

        private final int value;

        Type(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** the rank of that code; a plain member for a code of no rank known */
        public static Type getTypeFromValue(int value) {
            for (Type type : values()) {
                if (type.value == value) return type;
            }
            return group_member;
        }
    }

    /** the member's user id */
    protected long uid;
    /** when the member joined the group */
    protected long cTime;
    /** the member's rank, as Type's code */
    protected int flag;
    protected long groupID;
    /** the member's nickname in the group, or null */
    protected String nickname;
    /** whether the member is silenced in the group */
    protected boolean keepSilence;

    public long getJoinGroupTime() {
        return cTime;
    }

    public boolean isKeepSilence() {
        return keepSilence;
    }

    public String getNickName() {
        return nickname;
    }

    /** the member's nickname in the group, or the user's display name */
    public abstract String getDisplayName();

    public abstract Type getType();

    public abstract UserInfo getUserInfo();
}
