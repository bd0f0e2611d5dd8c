package cn.zensaro.biz.dispatch.tasks;

import cn.zensaro.biz.dispatch.RequestEnvelope;
import cn.zensaro.biz.dispatch.TaskDispatcher;
import cn.zensaro.biz.dispatch.TaskExecutor;
import cn.zensaro.biz.dispatch.protocol.Protocol;
import cn.zensaro.biz.request.Packet;
import cn.zensaro.biz.util.CallbackUtils;
import cn.zensaro.support.google.protobuf.ByteString;
import cn.zensaro.support.google.protobuf.MessageLite;
import cn.jpush.im.api.BasicCallback;

/** The shared part of the dispatch tasks: one protobuf command sent for the user, answered with a code. */
abstract class CommandTask extends BaseTask {

    static final String TIMEOUT_MESSAGE = "request timed out: no reply from the IM server";

    protected final int command;
    protected final long uid;
    protected final long requestId;
    /**
     * Not final, because setCallback sets it after construction; it stays null until then.
     */
    protected BasicCallback callback;

    CommandTask(int command, long uid, long requestId) {
        this.command = command;
        this.uid = uid;
        this.requestId = requestId;
    }

    /** The request's protobuf body. */
    protected abstract MessageLite buildBody();

    @Override
    public final void setCallback(BasicCallback callback) {
        this.callback = callback;
    }

    @Override
    public final long getRequestId() {
        return requestId;
    }

    @Override
    public RequestEnvelope buildRequest(String sid) {
        // buildBody runs again on every call, always under the same requestId, so a rebuilt
        // request still matches its reply.
        return new RequestEnvelope(requestId, new Packet(command, 1, uid, sid, buildBody()));
    }

    @Override
    public void onResponse(Protocol protocol) {
        // The pending timeout is stopped before the reply is handled, so normally only one of the
        // two reaches the callback.
        TaskExecutor.cancel(requestId);
        Packet reply = new Packet(protocol);
        onReply(reply.header.getCode(), reply.header.getMessage().toStringUtf8());
    }

    /** The reply's code and text; by default they go to the callback. */
    protected void onReply(int code, String desc) {
        finish(code, desc);
    }

    @Override
    public void onTimeout() {
        // On a timeout the callback gets error code 871201 together with TIMEOUT_MESSAGE.
        finish(871201, TIMEOUT_MESSAGE);
    }

    /** UTF-8 bytes of a text argument (empty for null). */
    static ByteString utf8(String text) {
        // copyFromUtf8 would throw on null, so null is sent as an empty string.
        return ByteString.copyFromUtf8(text == null ? "" : text);
    }

    /** Ends the request: leaves the pending map and calls back. */
    protected final void finish(int code, String desc, Object... data) {
        // The task is removed only while it is still the one mapped under requestId; then the
        // callback gets code, text and any extra data.
        TaskDispatcher.pendingTasks.remove(requestId, this);
        CallbackUtils.dispatchResult(callback, code, desc, data);
    }
}
