/* Stand-in for LitePal's org.litepal.crud.callback.UpdateOrDeleteCallback (not served). */
package org.litepal.crud.callback;

public abstract class UpdateOrDeleteCallback {
    public abstract void onFinish(int rowsAffected);
}
