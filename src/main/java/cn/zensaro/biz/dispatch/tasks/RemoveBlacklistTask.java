package cn.zensaro.biz.dispatch.tasks;

/** IM request 226: Removes {@code targetId} from the blacklist (no callback). */
public final class RemoveBlacklistTask extends TargetTask {

    /**
     * Only the target id is sent. No callback is made when the reply comes.
     */
    public RemoveBlacklistTask(long targetId, long requestId, long uid) {
        super(226, targetId, requestId, uid);
    }
}
