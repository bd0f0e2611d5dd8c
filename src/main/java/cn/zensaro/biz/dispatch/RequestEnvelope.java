package cn.zensaro.biz.dispatch;

import cn.zensaro.biz.request.Packet;

/** A request ready to send: its packet and the request id under which the reply is matched to it. */
public final class RequestEnvelope {

    /**
     * CommandTask sets this to its requestId, the key used by pendingTasks and by the timeout map.
     */
    public final long rid;
    public final Packet packet;

    public RequestEnvelope(long rid, Packet packet) {
        this.rid = rid;
        this.packet = packet;
    }
}
