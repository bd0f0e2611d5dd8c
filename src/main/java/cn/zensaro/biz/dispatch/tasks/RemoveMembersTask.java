package cn.zensaro.biz.dispatch.tasks;

import java.util.List;

/** IM request 229: Removes the users {@code userIds} (never the current user). */
public final class RemoveMembersTask extends IdListTask {

    /**
     * This request carries no group: the group id is passed as 0.
     */
    public RemoveMembersTask(List<Long> userIds, long requestId, long uid) {
        super(229, 0L, userIds, false, null, requestId, uid);
    }
}
