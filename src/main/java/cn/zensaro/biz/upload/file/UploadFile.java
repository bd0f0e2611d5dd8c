package cn.zensaro.biz.upload.file;

import java.io.File;

import cn.zensaro.biz.upload.UploadManager;

/** A file being uploaded for a message; registered with UploadManager until cancelled. */
public class UploadFile {
    private final File file;
    private volatile boolean cancelled;

    public UploadFile(File file) {
        this.file = file;
        // Registered on construction, so cancelAll reaches every upload made.
        UploadManager.add(this);
    }

    public void cancel() {
        cancelled = true;
        // Once cancelled, the file is no longer reached by cancelAll.
        UploadManager.remove(this);
    }
}
