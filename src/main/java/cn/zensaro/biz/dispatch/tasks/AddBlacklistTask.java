package cn.zensaro.biz.dispatch.tasks;

import java.util.List;

/** IM request 203: Adds {@code userIds} to the blacklist. */
public final class AddBlacklistTask extends IdListTask {

    public AddBlacklistTask(List<Long> userIds, long requestId, long uid) {
        // There is no group, so targetId is 0, flag is false and no text is sent; only the ids go
        // out.
        super(203, 0L, userIds, false, null, requestId, uid);
    }
}
