/*
 * Walks the approvals and appends each one's event id and group id to two repeated fields, so
 * entry i of both lists describes the same join request.
 */
package cn.zensaro.biz.dispatch.tasks;

import cn.zensaro.biz.protocol.proto.task.ApprovalRequest;
import cn.zensaro.support.google.protobuf.MessageLite;
import cn.jpush.im.android.api.event.GroupApprovalEvent;

import java.util.Collection;

/** IM request 209: approves the group join requests {@code approvals}. */
public final class ApproveGroupTask extends CommandTask {

    private final Collection<GroupApprovalEvent> approvals;

    public ApproveGroupTask(Collection<GroupApprovalEvent> approvals, long uid, long requestId) {
        super(209, uid, requestId);
        this.approvals = approvals;
    }

    @Override
    protected MessageLite buildBody() {
        ApprovalRequest.Builder builder = ApprovalRequest.newBuilder();
        // A null collection yields an empty request instead of failing.
        if (approvals != null) {
            for (GroupApprovalEvent approval : approvals) {
                builder.addEventIds(approval.getEventId()).addGroupIds(approval.getGid());
            }
        }
        return builder.build();
    }
}
