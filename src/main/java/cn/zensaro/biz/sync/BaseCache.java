package cn.zensaro.biz.sync;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import cn.zensaro.biz.BizSettings;
import cn.zensaro.biz.dispatch.request.ProtocolResponse;
import cn.zensaro.biz.httptask.task.GetChatMsgTaskMng;
import cn.zensaro.biz.util.CallbackUtils;
import cn.zensaro.log.Logger;
import cn.jpush.im.api.BasicCallback;

/**
 * One round of a sync: a reply page is kept in {@link #pendingRequests}, {@link #processResponses} starts a syncer
 * per entry, and once every syncer has reported to {@link #listener} the reply's last target id is acknowledged.
 */
public abstract class BaseCache {
    private static final String TAG = BaseCache.class.getSimpleName();

    /** Result of one syncer: 0 when done, -100 when there was nothing to sync, else an error code. */
    public interface Callback {
        void onResult(int code);
    }

    protected final GetChatMsgTaskMng taskManager;
    /** Number of syncers of this round that have reported. */
    protected final AtomicInteger reportedSyncers = new AtomicInteger();
    protected final Map<Integer, Object> pendingRequests = new LinkedHashMap<>();
    protected final AtomicInteger requestSeq = new AtomicInteger();
    /**
     * One shared callback per cache, handed to every syncer of the round.
     */
    protected final Callback listener = new Callback() {
        @Override
        public void onResult(int code) {
            onSyncerDone(code);
        }
    };
    protected long lastTargetId;
    protected long currentUid;
    private BasicCallback roundCallback;
    private int syncerCount;
    private int failure;

    protected BaseCache(GetChatMsgTaskMng taskManager) {
        this.taskManager = taskManager;
    }

    /** A sync reply arrived: runs a round over it, or acknowledges it at once when it lists no conversation. */
    public final synchronized void onResponse(ProtocolResponse response, BasicCallback callback) {
        // A non-zero status fails the reply at once: nothing is kept and the last target id is not
        // saved.
        int status = getStatus(response);
        if (status != 0) {
            CallbackUtils.dispatchResult(callback, status, "sync failed");
            return;
        }
        currentUid = BizSettings.getUserId();
        long targetId = getLastTargetId(response);
        // With no conversation no syncer runs, so the reply's last target id is saved straight
        // away.
        if (getConversationCount(response) == 0) {
            saveLastTargetId(targetId);
            CallbackUtils.dispatchResult(callback, 0, "");
            return;
        }
        // Keys come from an increasing sequence, so the LinkedHashMap keeps the pages in arrival
        // order.
        pendingRequests.put(requestSeq.incrementAndGet(), response.getBody());
        processResponses(callback);
    }

    /**
     * Overrides must call this before starting syncers, to set the round's callback and reset
     * failure.
     */
    protected void processResponses(BasicCallback callback) {
        roundCallback = callback;
        failure = 0;
    }

    protected abstract int getConversationCount(ProtocolResponse response);

    protected abstract int getStatus(ProtocolResponse response);

    protected abstract long getLastTargetId(ProtocolResponse response);

    protected abstract int getSyncerCount();

    protected abstract void saveLastTargetId(long targetId);

    protected final synchronized void setSyncerCount(int count) {
        syncerCount = count;
        // With zero syncers no report will ever come, so the round ends here.
        if (count == 0) {
            finishRound();
        }
    }

    private synchronized void onSyncerDone(int code) {
        // -100 (nothing to sync) counts as success. Any other non-zero code is kept, and the last
        // one wins.
        if (code != 0 && code != -100) {
            failure = code;
        }
        // The round ends on the report that brings the count exactly to syncerCount.
        if (reportedSyncers.incrementAndGet() == syncerCount) {
            finishRound();
        }
    }

    private void finishRound() {
        Logger.debug(TAG, "sync round of " + getSyncerCount() + " conversations done, result " + failure);
        // The point is saved only when every syncer succeeded, so a failed round leaves it where
        // it was.
        if (failure == 0) {
            saveLastTargetId(lastTargetId);
        }
        pendingRequests.clear();
        // The callback is taken and cleared before it is called, so a round calls it at most once.
        BasicCallback callback = roundCallback;
        roundCallback = null;
        CallbackUtils.dispatchResult(callback, failure, "");
    }

    /**
     * Drops the round without calling its callback.
     */
    public synchronized void clear() {
        pendingRequests.clear();
        reportedSyncers.set(0);
        syncerCount = 0;
        roundCallback = null;
    }
}
