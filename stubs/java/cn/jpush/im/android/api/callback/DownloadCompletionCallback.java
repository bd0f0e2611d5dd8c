/*
 * Stand-in for the IM SDK's (JMessage) callback with a downloaded file; see
 * cn.jpush.im.api.BasicCallback.
 */
package cn.jpush.im.android.api.callback;

import java.io.File;

import cn.jpush.im.api.BasicCallback;

public abstract class DownloadCompletionCallback extends BasicCallback {

    public DownloadCompletionCallback(boolean runInUIThread) {
        super(runInUIThread);
    }

    /** file: the downloaded file, or null when the download failed */
    public abstract void onComplete(int responseCode, String responseMessage, File file);

    @Override
    public void gotResult(int responseCode, String responseMessage) {
        onComplete(responseCode, responseMessage, null);
    }

    @Override
    public void gotResult(int responseCode, String responseMessage, Object... result) {
        onComplete(responseCode, responseMessage, result == null || result.length == 0 ? null : (File) result[0]);
    }
}
