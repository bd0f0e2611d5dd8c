package cn.zensaro.biz.dispatch.tasks;

/** IM request 202: Adds an admin (the request's one id). */
public final class AddAdminTask extends TargetTask {

    public AddAdminTask(long targetId, long requestId, long uid) {
        // targetId is the only id sent; requestId comes before uid in this call.
        super(202, targetId, requestId, uid);
    }
}
