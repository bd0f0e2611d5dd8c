package cn.zensaro.biz.dispatch.tasks;

/** IM request 236: Transfers a group (the request's one id). */
public final class TransferGroupTask extends TargetTask {

    /**
     * The one id goes out as the TargetRequest's targetId.
     */
    public TransferGroupTask(long targetId, long requestId, long uid) {
        super(236, targetId, requestId, uid);
    }
}
