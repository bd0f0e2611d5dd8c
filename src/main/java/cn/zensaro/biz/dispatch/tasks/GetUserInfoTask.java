package cn.zensaro.biz.dispatch.tasks;

/** IM request 221: Asks for the info of user {@code userId} of {@code appKey} over the IM channel. */
public final class GetUserInfoTask extends TargetValueTask {

    public GetUserInfoTask(long userId, String appKey, long requestId, long uid) {
        // userId and appKey are passed through; the two value arguments are fixed at 0L and 0.
        super(221, userId, 0L, 0, appKey, requestId, uid);
    }
}
