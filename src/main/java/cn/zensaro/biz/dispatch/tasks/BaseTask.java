package cn.zensaro.biz.dispatch.tasks;

import cn.zensaro.biz.dispatch.RequestEnvelope;
import cn.zensaro.biz.dispatch.TaskDispatcher;
import cn.zensaro.biz.dispatch.TaskExecutor;
import cn.zensaro.biz.dispatch.protocol.Protocol;
import cn.jpush.im.api.BasicCallback;

/** Root of the outbound IM requests kept in {@link TaskDispatcher#pendingTasks} until answered, timed out or cancelled. */
public abstract class BaseTask {

    /**
     * The callback is stored, not called, here; results reach it later through the reply or the
     * timeout.
     */
    public abstract void setCallback(BasicCallback callback);

    /** The request id: the key of this request in the pending map and in the reply. */
    public abstract long getRequestId();

    /** The packet to send, wrapped with the request id; null when there is nothing to send. */
    public abstract RequestEnvelope buildRequest(String sid);

    /** The reply to this request arrived. */
    public abstract void onResponse(Protocol protocol);

    /** No reply came in time. */
    public abstract void onTimeout();

    /** Drops the request without calling back: no reply or timeout is delivered any more. */
    public void cancel() {
        // The timeout is stopped first so no new timeout starts for a request that is being
        // dropped.
        TaskExecutor.cancel(getRequestId());
        // remove(key, value) leaves in place a different task registered under the same request
        // id.
        TaskDispatcher.pendingTasks.remove(getRequestId(), this);
    }
}
