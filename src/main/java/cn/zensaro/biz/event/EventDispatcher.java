package cn.zensaro.biz.event;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** The single worker thread on which server events are handled, one after another. */
public final class EventDispatcher {
    /**
     * There is one thread and an unbounded queue. Handlers never run concurrently, and a slow
     * handler delays every event queued after it.
     */
    public static final ThreadPoolExecutor executor =
            new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

    private EventDispatcher() {
    }
}
