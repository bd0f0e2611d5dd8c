package cn.zensaro.biz.dispatch.tasks;

/** IM request 204: Acknowledges the conversation sync up to {@code targetId} (sent by ChatConversationCache.saveLastTargetId; no callback). */
public final class AddFriendTask extends TargetTask {

    public AddFriendTask(long targetId, long requestId, long uid) {
        // The request carries only targetId. Both trailing arguments are long, so keep requestId
        // before uid.
        super(204, targetId, requestId, uid);
    }
}
