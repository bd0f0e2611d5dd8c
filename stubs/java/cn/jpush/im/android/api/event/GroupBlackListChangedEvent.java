/*
 * Stand-in for the IM SDK's (JMessage) event for changes to a group's blacklist.
 */
package cn.jpush.im.android.api.event;

import java.util.List;

/**
 * Holds a group id and its blacklist changes, each recording operator id, added-or-removed type,
 * user ids and time; all fields are set once in the constructors.
 */
public class GroupBlackListChangedEvent {
    /** one change: who made it, to which users and when */
    public static class ChangeEntity {
        public enum Type { users_added_into_blackList, users_deleted_from_blackList }

        private final long operator;
        private final Type type;
        private final List<Long> userIds;
        private final long ctime;

        public ChangeEntity(long operator, Type type, List<Long> userIds, long ctime) {
            this.operator = operator;
            this.type = type;
            this.userIds = userIds;
            this.ctime = ctime;
        }

        public long getOperator() {
            return operator;
        }

        public Type getType() {
            return type;
        }

        public long getCtime() {
            return ctime;
        }
    }

    private final long groupID;
    private final List<ChangeEntity> changeEntities;

    public GroupBlackListChangedEvent(long groupID, List<ChangeEntity> changeEntities) {
        this.groupID = groupID;
        this.changeEntities = changeEntities;
    }

    public long getGroupID() {
        return groupID;
    }

    public List<ChangeEntity> getChangeEntities() {
        return changeEntities;
    }
}
