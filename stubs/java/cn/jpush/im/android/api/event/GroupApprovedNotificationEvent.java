/*
 * Stand-in for the IM SDK's (JMessage) event for the outcome of a request to join a group: the
 * group owner approved it (the users joined) or refused it.
 */
package cn.jpush.im.android.api.event;

import java.util.List;

import cn.jpush.im.android.api.JMessageClient;
import cn.zensaro.biz.im.dispatch.ImMessageProto.GroupEventParams;

public class GroupApprovedNotificationEvent {
    private final boolean approvalResult;
    private final long approvalEventID;
    private final long groupID;
    /** the user id of who decided */
    private final long operator;
    private final List<Long> approvedUserIds;

    public GroupApprovedNotificationEvent(boolean approvalResult, long approvalEventID, long groupID, long operator,
                                          List<Long> approvedUserIds) {
        this.approvalResult = approvalResult;
        this.approvalEventID = approvalEventID;
        this.groupID = groupID;
        this.operator = operator;
        this.approvedUserIds = approvedUserIds;
    }

    /**
     * Posts the event for the server's group event of members joining on approval: the event's
     * operator approved, and its members joined the group.
     */
    public static void processAndSendGroupApprovedEvent(GroupEventParams params) {
        JMessageClient.postEvent(new GroupApprovedNotificationEvent(true, params.getEventId(), params.getGid(),
                params.getFromUid(), params.getToUidList()));
    }

    public long getGroupID() {
        return groupID;
    }

    public long getOperator() {
        return operator;
    }
}
