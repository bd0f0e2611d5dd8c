/*
 * Stand-in for the IM SDK's (JMessage) event for changes to a group's announcements.
 */
package cn.jpush.im.android.api.event;

import java.util.List;

import cn.jpush.im.android.api.model.GroupAnnouncement;

/**
 * Holds a group id and its announcement changes, each recording operator id, change type,
 * announcement and time; all fields are set once in the constructors.
 */
public class GroupAnnouncementChangedEvent {
    /** one change: who made it, what and when */
    public static class ChangeEntity {
        public enum Type { publish_group_annoucement }

        private final long operator;
        private final Type type;
        private final GroupAnnouncement announcement;
        private final long ctime;

        public ChangeEntity(long operator, Type type, GroupAnnouncement announcement, long ctime) {
            this.operator = operator;
            this.type = type;
            this.announcement = announcement;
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

    public GroupAnnouncementChangedEvent(long groupID, List<ChangeEntity> changeEntities) {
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
