package cn.zensaro.biz.dispatch.tasks;

import java.util.List;

/** IM request 232: Sets {@code userIds} as admins of group {@code groupId}. */
public final class SetAdminsTask extends IdListTask {

    /**
     * The parameter order here is (uid, requestId), the reverse of most tasks. The values are
     * swapped back when passed to super.
     */
    public SetAdminsTask(long groupId, List<Long> userIds, long uid, long requestId) {
        super(232, groupId, userIds, false, null, requestId, uid);
    }
}
