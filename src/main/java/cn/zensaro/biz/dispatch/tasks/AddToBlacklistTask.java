package cn.zensaro.biz.dispatch.tasks;

import java.util.List;

/** IM request 208: Adds {@code userIds} to the blacklist of group {@code groupId}. */
public final class AddToBlacklistTask extends IdListTask {

    public AddToBlacklistTask(long groupId, List<Long> userIds, long requestId, long uid) {
        // This has the same body as AddBlacklistTask, but with the group id in place of 0.
        super(208, groupId, userIds, false, null, requestId, uid);
    }
}
