package cn.zensaro.biz.dispatch.tasks;

import java.util.List;

/** IM request 231: Invites {@code userIds} into group {@code groupId}. */
public final class SendGroupInviteTask extends IdListTask {

    /**
     * The group id and the list go to IdListTask with the flag false and no text.
     */
    public SendGroupInviteTask(long groupId, List<Long> userIds, long requestId, long uid) {
        super(231, groupId, userIds, false, null, requestId, uid);
    }
}
