package cn.zensaro.biz.dispatch.tasks;

import cn.zensaro.biz.protocol.proto.task.TargetRequest;
import cn.zensaro.support.google.protobuf.MessageLite;

/** The tasks whose only argument is one id (a user, group or room). */
abstract class TargetTask extends CommandTask {

    /**
     * Subclasses can read this field; the body sends it as the only field.
     */
    protected final long targetId;

    TargetTask(int command, long targetId, long requestId, long uid) {
        super(command, uid, requestId);
        this.targetId = targetId;
    }

    @Override
    protected MessageLite buildBody() {
        // The body has only targetId, so the command alone tells the server what to do with it.
        return TargetRequest.newBuilder().setTargetId(targetId).build();
    }
}
