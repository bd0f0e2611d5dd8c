package cn.zensaro.biz.dispatch;

import cn.zensaro.biz.dispatch.tasks.BaseTask;
import cn.zensaro.log.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Sends the IM requests. No IM channel (JCore TCP connection) exists here: a request is built, stays
 * pending, and since no reply can come it times out and its task calls back the timeout error.
 */
public final class TaskExecutor {

    /** How long a request waits for its reply. */
    static final long TIMEOUT_MS = 20000L;

    private static final String TAG = "TaskExecutor";
    private static final Map<Long, ScheduledFuture<?>> timeouts = new ConcurrentHashMap<>();
    /**
     * A single daemon thread runs every timeout in turn and never keeps the JVM alive; a slow
     * onTimeout delays the ones after it.
     */
    private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "im-request-timeout");
        thread.setDaemon(true);
        return thread;
    });

    private TaskExecutor() {
    }

    public static void execute(final BaseTask task) {
        if (task == null) {
            return;
        }
        final long rid = task.getRequestId();
        RequestEnvelope request = task.buildRequest(null);
        if (request == null || request.packet == null) {
            Logger.warn(TAG, "request " + rid + " built no packet");
        } else {
            Logger.debug(TAG, "request " + rid + ": no IM channel to send it on, waiting for its timeout");
        }
        // Any earlier timeout under the same rid is dropped first, so a re-executed task is not
        // also timed out by the older schedule.
        cancel(rid);
        timeouts.put(rid, timer.schedule(() -> {
            // The entry goes before onTimeout runs, so a cancel made during the callback finds
            // nothing left to stop.
            timeouts.remove(rid);
            // remove(key, value) only removes this task; a different task registered under the
            // same rid stays.
            TaskDispatcher.pendingTasks.remove(rid, task);
            task.onTimeout();
        }, TIMEOUT_MS, TimeUnit.MILLISECONDS));
    }

    /** Stops waiting for the reply to request rid (it came, or the request was dropped). */
    public static void cancel(long rid) {
        ScheduledFuture<?> timeout = timeouts.remove(rid);
        if (timeout != null) {
            // false lets a timeout that is already running finish.
            timeout.cancel(false);
        }
    }
}
