package cn.zensaro.biz.dispatch.tasks;

/** IM request 228: Removes member {@code memberId} from group {@code groupId}. */
public final class RemoveMemberTask extends TargetValueTask {

    /**
     * The group goes in targetId and the member in value, with type 0. For example, (groupId 10,
     * memberId 7) sends targetId 10, value 7, type 0.
     */
    public RemoveMemberTask(long groupId, long memberId, long requestId, long uid) {
        super(228, groupId, memberId, 0, null, requestId, uid);
    }
}
