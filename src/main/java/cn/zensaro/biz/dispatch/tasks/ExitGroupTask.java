package cn.zensaro.biz.dispatch.tasks;

import java.util.List;

/** IM request 218: Takes {@code userIds} out of group {@code groupId}. */
public final class ExitGroupTask extends IdListTask {

    public ExitGroupTask(long groupId, List<Long> userIds, long requestId, long uid) {
        // This has the same body shape as DeleteMembersTask; only command 218 differs.
        super(218, groupId, userIds, false, null, requestId, uid);
    }
}
