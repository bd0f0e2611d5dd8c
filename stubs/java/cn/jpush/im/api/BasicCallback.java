/*
 * Stand-in for the IM SDK (JMessage) callback type: the IM service can't be had here; see
 * cn.jpush.im.android.api.JMessageClient.
 */
package cn.jpush.im.api;

public abstract class BasicCallback {
    private final boolean runInUIThread;

    public BasicCallback() {
        this(true);
    }

    /** runInUIThread: whether the SDK runs this callback on the main thread (otherwise on a worker) */
    public BasicCallback(boolean runInUIThread) {
        this.runInUIThread = runInUIThread;
    }

    public abstract void gotResult(int responseCode, String responseMessage);

    /**
     * The result with its values, as the SDK hands it over; the typed callbacks take the values
     * from here, this plain one drops them.
     */
    public void gotResult(int responseCode, String responseMessage, Object... result) {
        gotResult(responseCode, responseMessage);
    }

    public boolean isRunInUIThread() {
        return runInUIThread;
    }
}
