package cn.zensaro.biz.dispatch.tasks;

/** IM request 224: Rejects the invitation to group {@code groupId}. */
public final class RejectInviteTask extends TargetTask {

    public RejectInviteTask(long groupId, long requestId, long uid) {
        // This mirrors AcceptInviteTask: the same body, with command 224 instead of 201.
        super(224, groupId, requestId, uid);
    }
}
