package cn.zensaro.network.nativehttp.client;

import java.io.File;

/** Receives the outcome of a NativeHttpClient download into a file. */
public abstract class FileDownloadHandler {
    protected final File file;

    public FileDownloadHandler(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    /**
     * Called only after the file is completely written and closed.
     */
    public abstract void onSuccess(File file);

    /**
     * total is the Content-Length, which is -1 when it is unknown.
     */
    public abstract void onProgress(long received, long total);

    /** status: the HTTP status, or -1 when no answer came. */
    public abstract void onFailure(int status);
}
