package cn.zensaro.biz.dispatch.tasks;

/** IM request 225: Removes an admin (the request's one id). */
public final class RemoveAdminTask extends TargetTask {

    /**
     * The one id goes out as the TargetRequest's targetId; no other field is set.
     */
    public RemoveAdminTask(long targetId, long requestId, long uid) {
        super(225, targetId, requestId, uid);
    }
}
