package cn.zensaro.biz.httptask.task;

import cn.zensaro.biz.request.NoDisturbListCallback;
import cn.zensaro.biz.util.CallbackUtils;

/** Fetches the no-disturb list (fetched after login and on a no-disturb sync event). */
public final class GetNoDisturbListTask extends AbstractTask {

    public GetNoDisturbListTask(NoDisturbListCallback callback, boolean waitForCompletion) {
        super(callback, waitForCompletion);
    }

    /**
     * The form without a callback; null goes to the base task as the callback.
     */
    public GetNoDisturbListTask(boolean waitForCompletion) {
        this(null, waitForCompletion);
    }

    @Override
    protected String path() {
        return "/nodisturb";
    }

    /** The reply's layout is not known from the tree: only its arrival is reported. */
    @Override
    protected void onSuccess(String json) {
        CallbackUtils.dispatchResult(callback, 0, "");
    }
}
