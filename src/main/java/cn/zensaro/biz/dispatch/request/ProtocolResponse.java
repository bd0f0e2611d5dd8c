package cn.zensaro.biz.dispatch.request;

import cn.zensaro.biz.dispatch.protocol.Protocol;

/** A received sync reply (conversation sync, command 40), as the sync caches take it. */
public final class ProtocolResponse extends Protocol {

    /**
     * Shares reply's head and body; nothing is parsed again.
     */
    public ProtocolResponse(Protocol reply) {
        super(reply.getHead(), reply.getBody());
    }
}
