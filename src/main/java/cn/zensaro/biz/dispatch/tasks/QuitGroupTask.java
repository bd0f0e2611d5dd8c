package cn.zensaro.biz.dispatch.tasks;

/** IM request 223: Leaves group {@code groupId}. */
public final class QuitGroupTask extends TargetTask {

    public QuitGroupTask(long groupId, long requestId, long uid) {
        // groupId is the only id sent; requestId comes before uid here.
        super(223, groupId, requestId, uid);
    }
}
