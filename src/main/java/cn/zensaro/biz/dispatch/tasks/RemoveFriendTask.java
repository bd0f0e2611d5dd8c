package cn.zensaro.biz.dispatch.tasks;

/** IM request 227: Removes friend {@code userId} ({@code type} says how). */
public final class RemoveFriendTask extends TargetValueTask {

    /**
     * The value is fixed at 0, and type goes in the request's type field.
     */
    public RemoveFriendTask(long userId, int type, long requestId, long uid) {
        super(227, userId, 0L, type, null, requestId, uid);
    }
}
