package cn.zensaro.biz.dispatch.tasks;

/** IM request 243: Performs the user action {@code type} on {@code userId}. */
public final class UserActionTask extends TargetValueTask {

    /**
     * value is fixed at 0 and no text is sent; only the target and the action type travel.
     */
    public UserActionTask(long userId, int type, long requestId, long uid) {
        super(243, userId, 0L, type, null, requestId, uid);
    }
}
