/*
 * Sends command 215 with a QueryRequest body whose only field is type 1; the task takes nothing
 * beyond the request id and uid.
 */
package cn.zensaro.biz.dispatch.tasks;

import cn.zensaro.biz.protocol.proto.task.QueryRequest;
import cn.zensaro.support.google.protobuf.MessageLite;

/** IM request 215 with query type 1. */
public final class TypeOneQueryTask extends CommandTask {

    public TypeOneQueryTask(long requestId, long uid) {
        super(215, uid, requestId);
    }

    @Override
    protected MessageLite buildBody() {
        return QueryRequest.newBuilder().setType(1).build();
    }
}
