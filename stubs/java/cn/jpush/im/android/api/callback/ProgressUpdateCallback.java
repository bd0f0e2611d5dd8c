/*
 * Stand-in for the IM SDK's (JMessage) callback with the progress of an upload or download; see
 * cn.jpush.im.api.BasicCallback.
 */
package cn.jpush.im.android.api.callback;

import cn.jpush.im.api.BasicCallback;

public abstract class ProgressUpdateCallback extends BasicCallback {

    /** percent: the part done, from 0 to 1 */
    public abstract void onProgressUpdate(double percent);

    @Override
    public void gotResult(int responseCode, String responseMessage) {
    }

    @Override
    public void gotResult(int responseCode, String responseMessage, Object... result) {
        if (result != null && result.length > 0 && result[0] instanceof Number) {
            onProgressUpdate(((Number) result[0]).doubleValue());
        }
    }
}
