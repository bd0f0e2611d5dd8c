package cn.zensaro.biz.dispatch.tasks;

import java.util.List;

/** IM request 216: Deletes the members {@code userIds} of group {@code groupId}. */
public final class DeleteMembersTask extends IdListTask {

    public DeleteMembersTask(long groupId, List<Long> userIds, long requestId, long uid) {
        // flag stays false and no text is sent; only the group id and the user ids go out.
        super(216, groupId, userIds, false, null, requestId, uid);
    }
}
