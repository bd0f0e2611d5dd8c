package cn.zensaro.biz.dispatch.tasks;

import java.util.List;

/** IM request 206: Adds the users {@code userIds} to group {@code groupId}. */
public final class AddGroupUserTask extends IdListTask {

    public AddGroupUserTask(long groupId, List<Long> userIds, long requestId, long uid) {
        // flag is false and no text is sent. A null userIds sends the group id with no users.
        super(206, groupId, userIds, false, null, requestId, uid);
    }
}
