package cn.zensaro.biz.dispatch.tasks;

import java.util.List;

/** IM request 240: Updates the members {@code userIds} of group {@code groupId}. */
public final class UpdateMembersTask extends IdListTask {

    /**
     * This takes (uid, requestId) in the reverse order of most tasks, and they are swapped back
     * for super.
     */
    public UpdateMembersTask(long groupId, List<Long> userIds, long uid, long requestId) {
        super(240, groupId, userIds, false, null, requestId, uid);
    }
}
