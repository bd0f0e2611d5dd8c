package cn.zensaro.biz.dispatch.tasks;

/** IM request 201: Accepts the invitation to group {@code groupId}. */
public final class AcceptInviteTask extends TargetTask {

    public AcceptInviteTask(long groupId, long requestId, long uid) {
        // The group id is the target. This constructor takes requestId before uid, the reverse of
        // CommandTask.
        super(201, groupId, requestId, uid);
    }
}
