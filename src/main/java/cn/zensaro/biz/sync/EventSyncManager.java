/*
 * Moves each synced event onto EventDispatcher.executor, where the event's type picks an
 * AbstractSyncHandler from HandlerRegistry. Without a handler, the event runs as a server event
 * built by GroupEventFactory. Results are only logged, and sync returns before the event is
 * applied. stop empties the executor's queue, leaving a task already running to finish, then
 * clears the registry.
 */
package cn.zensaro.biz.sync;

import java.util.Collections;

import cn.zensaro.biz.event.EventDispatcher;
import cn.zensaro.biz.event.handler.GroupEventFactory;
import cn.zensaro.biz.handler.HandlerRegistry;
import cn.zensaro.biz.im.dispatch.ImMessageProto.GroupEventParams;
import cn.zensaro.biz.sync.user.AbstractSyncHandler;
import cn.zensaro.log.Logger;
import cn.jpush.im.api.BasicCallback;

/** Applies synced events (commands 60 and 63) on the event thread: through their sync handler, else as server events. */
public final class EventSyncManager {
    private static final String TAG = EventSyncManager.class.getSimpleName();
    private static final EventSyncManager instance = new EventSyncManager();

    private EventSyncManager() {
    }

    public static EventSyncManager getInstance() {
        return instance;
    }

    public void sync(final GroupEventParams event) {
        EventDispatcher.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Looked up when the task runs, not when sync is called.
                AbstractSyncHandler handler = HandlerRegistry.getInstance().get(event.getEventType());
                if (handler == null) {
                    GroupEventFactory.create(event).execute();
                    return;
                }
                // Sent as a one-event batch, not a full sync, with no description and hasMore 0.
                handler.sync(false, null, Collections.singletonList(event), 0, new BasicCallback(false) {
                    @Override
                    public void gotResult(int code, String desc) {
                        Logger.debug(TAG, "event " + event.getEventId() + " synced: " + code);
                    }
                });
            }
        });
    }

    /** Drops the synced events not applied yet and the handlers' state. */
    public void stop() {
        EventDispatcher.executor.getQueue().clear();
        HandlerRegistry.getInstance().clear();
    }
}
