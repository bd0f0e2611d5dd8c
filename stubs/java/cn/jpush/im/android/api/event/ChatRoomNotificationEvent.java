/*
 * Stand-in for the IM SDK's (JMessage) event for a change in a chat room's blacklist or admins.
 */
package cn.jpush.im.android.api.event;

import java.util.List;

public class ChatRoomNotificationEvent {
    public enum Type { add_chatroom_blacklist, del_chatroom_blacklist, add_chatroom_admin, del_chatroom_admin }

    private final long roomID;
    private final Type type;
    private final long eventID;
    /** the user id of who made the change */
    private final long operator;
    /** the user ids of the users the change is about */
    private final List<Long> targets;
    private final long ctime;

    public ChatRoomNotificationEvent(long roomID, Type type, long eventID, long operator, List<Long> targets,
                                     long ctime) {
        this.roomID = roomID;
        this.type = type;
        this.eventID = eventID;
        this.operator = operator;
        this.targets = targets;
        this.ctime = ctime;
    }

    public long getRoomID() {
        return roomID;
    }

    public Type getType() {
        return type;
    }

    public long getOperator() {
        return operator;
    }

    public long getCtime() {
        return ctime;
    }
}
