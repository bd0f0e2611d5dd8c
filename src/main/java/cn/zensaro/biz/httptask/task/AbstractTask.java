package cn.zensaro.biz.httptask.task;

import cn.zensaro.biz.BizSettings;
import cn.zensaro.biz.util.CallbackUtils;
import cn.zensaro.network.nativehttp.client.FileDownloadHandler;
import cn.zensaro.network.nativehttp.client.NativeHttpClient;
import cn.jpush.im.api.BasicCallback;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Base of the HTTP tasks: a GET of a JSON resource from the IM server's REST interface at
 * {@link BizSettings#getServerUrl()}, run on {@link #httpTaskExecutor} (or inline when waited for). Without a
 * reachable server the task calls back 871310.
 */
public abstract class AbstractTask {

    /**
     * Two threads share an unbounded queue, so at most two requests run at once and the rest wait.
     */
    public static final ThreadPoolExecutor httpTaskExecutor =
            new ThreadPoolExecutor(2, 2, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    protected final BasicCallback callback;
    private final boolean waitForCompletion;

    protected AbstractTask(BasicCallback callback, boolean waitForCompletion) {
        this.callback = callback;
        this.waitForCompletion = waitForCompletion;
    }

    /**
     * A waited-for task runs on the caller's thread and has called back by the time execute
     * returns.
     */
    public void execute() {
        if (waitForCompletion) {
            run();
        } else {
            httpTaskExecutor.execute(this::run);
        }
    }

    /** The resource's path under the server URL. */
    protected abstract String path();

    /** The server's JSON reply. */
    protected abstract void onSuccess(String json);

    /** No reply: no server, no network, or an HTTP error (its status is the code). */
    protected void onFailure(int code, String desc) {
        // By default the code and description go straight to the callback.
        CallbackUtils.dispatchResult(callback, code, desc);
    }

    private void run() {
        String serverUrl = BizSettings.getServerUrl();
        // With no server URL or no network, the task fails with 871310 before any file is created
        // or request made.
        if (serverUrl == null || !BizSettings.isNetworkAvailable()) {
            onFailure(871310, "no IM server reachable");
            return;
        }
        NativeHttpClient client = new NativeHttpClient(serverUrl);
        File reply;
        try {
            // The reply is downloaded into a temporary file and read back whole.
            reply = File.createTempFile("im-http", ".json");
        } catch (IOException e) {
            // A temporary file that can't be created fails with 871310 and the exception's text.
            onFailure(871310, e.toString());
            return;
        }
        // path() is appended to baseUrl as is, so it must carry any separator the base URL lacks.
        NativeHttpClient.download(client.baseUrl + path(), new FileDownloadHandler(reply) {
            @Override
            public void onSuccess(File file) {
                String json;
                try {
                    json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                } catch (IOException e) {
                    // This resolves to the handler's own onFailure(int), so an unreadable file
                    // reports 871310.
                    onFailure(-1);
                    return;
                } finally {
                    // The file is deleted whether or not the read succeeded, and before onSuccess
                    // runs.
                    file.delete();
                }
                try {
                    // A RuntimeException while parsing the reply becomes a failure with code
                    // 871310 instead of escaping the download thread.
                    AbstractTask.this.onSuccess(json);
                } catch (RuntimeException e) {
                    AbstractTask.this.onFailure(871310, "unreadable reply: " + e);
                }
            }

            @Override
            public void onProgress(long received, long total) {
            }

            @Override
            public void onFailure(int status) {
                // Status -1 maps to 871310, and any other status is passed on as the code. For
                // example, 404 calls back with 404.
                AbstractTask.this.onFailure(status == -1 ? 871310 : status, "HTTP request failed: " + status);
            }
        });
    }
}
