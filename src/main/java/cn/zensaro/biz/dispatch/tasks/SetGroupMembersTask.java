package cn.zensaro.biz.dispatch.tasks;

import java.util.List;

/** IM request 233: Sets the members {@code userIds} of group {@code groupId}. */
public final class SetGroupMembersTask extends IdListTask {

    /**
     * This takes (uid, requestId) in the reverse order of most tasks, and they are swapped back
     * for super.
     */
    public SetGroupMembersTask(long groupId, List<Long> userIds, long uid, long requestId) {
        super(233, groupId, userIds, false, null, requestId, uid);
    }
}
