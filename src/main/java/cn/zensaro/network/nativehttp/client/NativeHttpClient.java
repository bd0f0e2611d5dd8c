/*
 * Downloads a URL into a handler's file over HttpURLConnection and reports through the handler's
 * callbacks. download uses 30-second connect and read timeouts and treats any status but 200 as
 * failure. It streams the body to the file in 8 KB chunks, and on any I/O or runtime error it
 * deletes the file and reports -1.
 */
package cn.zensaro.network.nativehttp.client;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** HTTP over HttpURLConnection: file downloads for the IM internals, against the server at baseUrl. */
public class NativeHttpClient {
    private static final int TIMEOUT_MS = 30000;
    public final String baseUrl;

    public NativeHttpClient(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /** GETs url into the handler's file, reporting progress, then success or failure (no answer: -1). */
    public static void download(String url, FileDownloadHandler handler) {
        File target = handler.getFile();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // A non-200 answer is passed on as is, and any existing file at the target is left
            // untouched.
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                handler.onFailure(status);
                return;
            }
            // This is -1 when the server sends no length, so onProgress then gets a total of -1.
            long total = connection.getContentLength();
            File dir = target.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            InputStream in = connection.getInputStream();
            try {
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[8192];
                    long received = 0;
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        received += n;
                        handler.onProgress(received, total);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (IOException | RuntimeException e) {
            // Also reached when a handler callback inside the try throws a RuntimeException; the
            // partial file is removed before onFailure(-1).
            target.delete();
            handler.onFailure(-1);
            return;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Outside the try, so an exception from onSuccess reaches the caller rather than becoming
        // a failure.
        handler.onSuccess(target);
    }
}
