/* Stand-in for LitePal's org.litepal.crud.async.SaveExecutor (not served): result of saveAsync(). */
package org.litepal.crud.async;

import org.litepal.crud.callback.SaveCallback;

public class SaveExecutor extends AsyncExecutor<Boolean, SaveCallback> {
    /**
     * LitePal starts the save only on listen; here it already runs.
     */
    public void listen(SaveCallback callback) {
        setListener(callback);
    }

    @Override
    protected Boolean failed() {
        return false;
    }

    @Override
    protected void deliver(SaveCallback listener, Boolean result) {
        listener.onFinish(result);
    }
}
