/*
 * Sends command 241 as a SyncCheckRequest with the message, event and receipt sync keys and the
 * sync type, all set exactly as passed.
 */
package cn.zensaro.biz.dispatch.tasks;

import cn.zensaro.biz.protocol.proto.task.SyncCheckRequest;
import cn.zensaro.support.google.protobuf.MessageLite;

/** IM request 241: the periodic sync check (heartbeat) with the keys of what is synced so far; no callback. */
public final class UpdateUserTask extends CommandTask {

    private final long syncKey;
    private final long syncEventKey;
    private final long syncReceiptKey;
    private final int syncType;

    /**
     * Keys are stored without checks, so a zero or stale key goes to the server unchanged.
     */
    public UpdateUserTask(long syncKey, long syncEventKey, long syncReceiptKey, int syncType, long requestId, long uid) {
        super(241, uid, requestId);
        this.syncKey = syncKey;
        this.syncEventKey = syncEventKey;
        this.syncReceiptKey = syncReceiptKey;
        this.syncType = syncType;
    }

    @Override
    protected MessageLite buildBody() {
        return SyncCheckRequest.newBuilder().setSyncKey(syncKey).setSyncEventKey(syncEventKey)
                .setSyncReceiptKey(syncReceiptKey).setSyncType(syncType).build();
    }
}
