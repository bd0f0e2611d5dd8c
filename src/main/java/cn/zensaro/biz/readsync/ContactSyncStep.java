package cn.zensaro.biz.readsync;

import java.util.List;

import cn.zensaro.biz.im.dispatch.ImMessageProto.GroupEventParams;
import cn.zensaro.biz.util.CallbackUtils;
import cn.jpush.im.api.BasicCallback;

/** One multi-device sync step over a batch of events: process() reads them, dispatch() applies them and calls back. */
public abstract class ContactSyncStep {
    /**
     * The batch given at construction, kept as the same list.
     */
    protected final List<GroupEventParams> paramses;

    protected ContactSyncStep(List<GroupEventParams> paramses) {
        this.paramses = paramses;
    }

    public abstract void process();

    public abstract void dispatch(BasicCallback callback);

    /**
     * Steps report through this, so every step's result goes through CallbackUtils the same way.
     */
    protected final void notifyCallback(BasicCallback callback, int code, String desc) {
        CallbackUtils.dispatchResult(callback, code, desc);
    }
}
