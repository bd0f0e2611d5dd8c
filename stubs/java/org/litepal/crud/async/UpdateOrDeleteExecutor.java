/* Stand-in for LitePal's org.litepal.crud.async.UpdateOrDeleteExecutor (not served): result of deleteAllAsync(). */
package org.litepal.crud.async;

import org.litepal.crud.callback.UpdateOrDeleteCallback;

public class UpdateOrDeleteExecutor extends AsyncExecutor<Integer, UpdateOrDeleteCallback> {
    /**
     * LitePal starts the delete only on listen; here it already runs.
     */
    public void listen(UpdateOrDeleteCallback callback) {
        setListener(callback);
    }

    @Override
    protected Integer failed() {
        return 0;
    }

    @Override
    protected void deliver(UpdateOrDeleteCallback listener, Integer result) {
        listener.onFinish(result);
    }
}
