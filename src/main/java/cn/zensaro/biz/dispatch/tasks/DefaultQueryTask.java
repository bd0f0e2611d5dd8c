package cn.zensaro.biz.dispatch.tasks;

import cn.zensaro.biz.protocol.proto.task.QueryRequest;
import cn.zensaro.support.google.protobuf.MessageLite;

/** IM request 215 for every query type but 1 (sent as type 0: the caller doesn't pass its type on). */
public final class DefaultQueryTask extends CommandTask {

    public DefaultQueryTask(long requestId, long uid) {
        super(215, uid, requestId);
    }

    @Override
    protected MessageLite buildBody() {
        // The type is fixed at 0; this task has no field that could carry another type.
        return QueryRequest.newBuilder().setType(0).build();
    }
}
