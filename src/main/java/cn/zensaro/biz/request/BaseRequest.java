/*
 * Common core of request tasks: each carries a request type, user id, request id and an optional
 * BasicCallback. buildRequest wraps the subclass packet in a RequestEnvelope keyed by request id.
 * onResponse cancels the executor entry for that id and routes the reply through dispatchResponse,
 * which finds the request in TaskDispatcher.pendingTasks and either forces a logout on session
 * codes or calls the subclass handleResponse. dispatchError reports to the callback and removes
 * the pending entry, ending the request; getExecutor chooses the thread for callback
 * continuations.
 */
package cn.zensaro.biz.request;

import cn.zensaro.common.task.Continuation;
import cn.zensaro.common.task.Task;
import cn.zensaro.biz.dispatch.RequestEnvelope;
import cn.zensaro.biz.dispatch.TaskDispatcher;
import cn.zensaro.biz.dispatch.TaskExecutor;
import cn.zensaro.biz.dispatch.protocol.Protocol;
import cn.zensaro.biz.dispatch.tasks.BaseTask;
import cn.zensaro.biz.util.CallbackUtils;
import cn.zensaro.log.Logger;
import cn.zensaro.property.EventBus2;
import cn.zensaro.support.google.gson.annotations.Expose;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;
import cn.jpush.im.api.BasicCallback;

import java.util.concurrent.Executor;

public abstract class BaseRequest extends BaseTask {

    /**
     * Four-entry table of log tags and messages, filled once by the static block.
     */
    private static final String[] strings;

    /**
     * May stay null; getExecutor then falls back to the UI executor.
     */
    protected BasicCallback callback;

    protected int requestType;

    @Expose
    protected long requestId   = 0;

    @Expose
    protected long uid    = 0;

    // Decodes the obfuscated string table.
    static {
        // Slots are filled in order 0, 1, 2, 3 as state steps through -1, 0, 1, 2; strings is
        // assigned only in the last step, so the table is complete when published.
        String[] decoded = new String[4];
        String encoded = "";
        int state = -1;
        int slot = 0;
        decode: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int pending;
            if (length <= 1) {
                pending = 1;
            } else {
                pending = 0;
            }
            while (true) {
                if (pending != 0) {
                    int keyPos = pos;
                    while (true) {
                        char ch = chars[pos];
                        int keyIndex = keyPos % 5;
                        chars[pos] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 63 : 107 : 93 : 127 : 37));
                        keyPos++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    pos = keyPos;
                    pending = 0;
                    continue;
                }
                if (length <= pos) {
                    String value = new String(chars).intern();
                    if (state != 0) {
                        if (state != 1) {
                            if (state != 2) {
                                decoded[slot] = value;
                                encoded = "";
                                state = 0;
                                slot = 1;
                                break;
                            }
                            decoded[slot] = value;
                            strings = decoded;
                            break decode;
                        }
                        decoded[slot] = value;
                        encoded = "";
                        state = 2;
                        slot = 3;
                        break;
                    }
                    decoded[slot] = value;
                    encoded = "";
                    state = 1;
                    slot = 2;
                    break;
                }
                pending = 1;
            }
        }
    }

    public BaseRequest(int requestType, long uid, long requestId) {
        this.requestType = requestType;
        this.requestId = requestId;
        this.uid = uid;
    }

    public final void setCallback(BasicCallback callback) {
        this.callback = callback;
    }

    /**
     * Pairs requestId with the packet the subclass builds for this uid and sid.
     */
    public final RequestEnvelope buildRequest(String sid) {
        return new RequestEnvelope(this.requestId, this.buildPacket(this.uid, sid));
    }

    public final BasicCallback getCallback() {
        return this.callback;
    }

    public final long getRequestId() {
        return this.requestId;
    }

    /**
     * The executor entry for this id is cancelled before the reply is wrapped in a Packet and
     * dispatched.
     */
    public final void onResponse(Protocol protocol) {
        TaskExecutor.cancel(this.requestId);
        dispatchResponse(new Packet(protocol));
    }

    public final void dispatchResponse(Packet imResponse) {
        // The request is looked up in the pending map rather than using this; if dispatchError has
        // already removed it, the reply is only logged and dropped.
        BaseRequest request = (BaseRequest) TaskDispatcher.pendingTasks.get(this.requestId);
        if (request == null) {
            Logger.debug(strings[0], strings[3]);
            return;
        }

        String reason = null;
        boolean warnTag = false;
        int code = imResponse.header.getCode();
        // Codes 800013 and 800016 on any command other than 2 mean an unexpected login state: an
        // event is posted, the client logs out, and the request fails with strings[2]. Example:
        // command 1 with code 800016 goes to onFailure, while command 2 with the same code goes to
        // handleResponse.
        if (imResponse.getCommand() != 2 && (800013 == code || 800016 == code)) {
            warnTag = true;
            reason = strings[2];
            LoginStateChangeEvent event = new LoginStateChangeEvent(JMessageClient.getMyInfo(), LoginStateChangeEvent.Reason.user_login_status_unexpected);
            EventBus2.getDefault().post(event);
            JMessageClient.logout();
        }

        if (warnTag) {
            Logger.warn(strings[0], strings[1]);
            request.onFailure(reason);
        } else {
            request.handleResponse(imResponse);
        }
    }

    /**
     * Reporting first and removing after means any later reply for this id finds no pending entry
     * and is dropped.
     */
    protected final void dispatchError(int code, String reason,Object... errorArgs) {
        CallbackUtils.dispatchResult(this.callback, code, reason, errorArgs);
        TaskDispatcher.pendingTasks.remove(this.requestId);
    }

    public final int getRequestType() {
        return this.requestType;
    }

    /**
     * UI thread when there is no callback or the callback asks for it; background otherwise.
     */
    public final Executor getExecutor() {
        if ((this.callback == null) || (this.callback.isRunInUIThread())) {
            return Task.UI_THREAD_EXECUTOR;
        }
        return Task.BACKGROUND_EXECUTOR;
    }

    /**
     * Subclasses build the wire packet here; a subclass may return null when its input is
     * unusable.
     */
    abstract Packet buildPacket(long uid, String sid);

    public abstract void handleResponse(Packet response);

    public abstract void onFailure(String reason);

    public abstract void onTimeout();

    /**
     * Continuation that ignores the finished task and calls owner.dispatchError with the captured
     * code and text, used to deliver the outcome after background work.
     */
    public static final class ErrorForwarder implements Continuation{

        private BaseRequest owner;
        private int type;
        private String content;

        public ErrorForwarder(BaseRequest owner, int type, String content){

            this.owner = owner;
            this.type = type;
            this.content = content;
        }
        @Override
        public final Object then(Task task) throws Exception {
            owner.dispatchError(type, content, new Object[0]);
            return null;
        }
    }

}
