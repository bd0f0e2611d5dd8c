package cn.zensaro.biz.dispatch.tasks;

/** IM request 234: Sets a group's owner (the request's one id). */
public final class SetGroupOwnerTask extends TargetTask {

    /**
     * The one id goes out as the TargetRequest's targetId.
     */
    public SetGroupOwnerTask(long targetId, long requestId, long uid) {
        super(234, targetId, requestId, uid);
    }
}
