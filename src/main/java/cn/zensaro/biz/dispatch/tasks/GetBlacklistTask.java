package cn.zensaro.biz.dispatch.tasks;

/** IM request 219: Asks for the blacklist of {@code targetId}. */
public final class GetBlacklistTask extends TargetTask {

    public GetBlacklistTask(long targetId, long requestId, long uid) {
        // targetId is the only id sent; requestId comes before uid in this call.
        super(219, targetId, requestId, uid);
    }
}
