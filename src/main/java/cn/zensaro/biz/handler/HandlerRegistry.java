package cn.zensaro.biz.handler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cn.zensaro.biz.sync.user.AbstractSyncHandler;

/** The sync handler of each synced event type, kept while the session lasts. */
public final class HandlerRegistry {
    private static final HandlerRegistry instance = new HandlerRegistry();
    /**
     * ConcurrentHashMap takes no null values, which is one reason a null handler is never stored.
     */
    private final Map<Integer, AbstractSyncHandler> handlers = new ConcurrentHashMap<>();

    private HandlerRegistry() {
    }

    public static HandlerRegistry getInstance() {
        return instance;
    }

    /** The handler for events of the given type, created on first use; null for plain server events. */
    public AbstractSyncHandler get(int eventType) {
        AbstractSyncHandler handler = handlers.get(eventType);
        if (handler == null) {
            // A type with no handler is not cached, so forType runs again on every later event of
            // that type.
            handler = AbstractSyncHandler.forType(eventType);
            if (handler != null) {
                handlers.put(eventType, handler);
            }
        }
        return handler;
    }

    /**
     * After clear, the next get for a type builds a fresh handler.
     */
    public void clear() {
        handlers.clear();
    }
}
