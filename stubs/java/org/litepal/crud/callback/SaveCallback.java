/* Stand-in for LitePal's org.litepal.crud.callback.SaveCallback (not served). */
package org.litepal.crud.callback;

public abstract class SaveCallback {
    public abstract void onFinish(boolean success);
}
