package cn.zensaro.biz.dispatch.tasks;

/** IM request 205: Adds a group admin (the request's one id; no callback). */
public final class AddGroupAdminTask extends TargetTask {

    public AddGroupAdminTask(long targetId, long requestId, long uid) {
        // All three ids are long; swapping requestId and uid would still compile.
        super(205, targetId, requestId, uid);
    }
}
