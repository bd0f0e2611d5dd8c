package cn.zensaro.biz.dispatch.tasks;

/** IM request 220: Asks for the info of group {@code groupId} over the IM channel. */
public final class GetGroupInfoTask extends TargetTask {

    public GetGroupInfoTask(long groupId, long requestId, long uid) {
        // groupId becomes the target id; TargetTask takes requestId before uid.
        super(220, groupId, requestId, uid);
    }
}
