package cn.zensaro.biz.dispatch.tasks;

/** IM request 235: Sets the remark {@code remark} of kind {@code type} on {@code userId}. */
public final class SetRemarkTask extends TargetValueTask {

    /**
     * value is fixed at 0. The remark is sent as text, and a null remark leaves the text unset.
     */
    public SetRemarkTask(long userId, int type, String remark, long requestId, long uid) {
        super(235, userId, 0L, type, remark, requestId, uid);
    }
}
