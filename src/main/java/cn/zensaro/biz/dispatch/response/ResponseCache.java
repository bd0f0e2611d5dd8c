package cn.zensaro.biz.dispatch.response;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cn.zensaro.biz.dispatch.protocol.Protocol;

/** Replies received for requests, by request id, until their request takes them; cleared when the session ends. */
public final class ResponseCache {
    /**
     * A ConcurrentHashMap, so puts and takes may come from different threads; it rejects null keys
     * and null values.
     */
    public static final Map<Long, Protocol> entries = new ConcurrentHashMap<>();

    private ResponseCache() {
    }
}
