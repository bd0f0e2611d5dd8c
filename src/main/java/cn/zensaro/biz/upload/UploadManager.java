/*
 * Tracks in-progress uploads in a copy-on-write set, which UploadFile joins on construction and
 * leaves on cancel.
 */
package cn.zensaro.biz.upload;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import cn.zensaro.biz.upload.file.UploadFile;

/** The uploads in progress; logout cancels them all. */
public final class UploadManager {
    private static final Set<UploadFile> uploads = new CopyOnWriteArraySet<>();

    private UploadManager() {
    }

    public static void add(UploadFile file) {
        uploads.add(file);
    }

    public static void remove(UploadFile file) {
        uploads.remove(file);
    }

    public static void cancelAll() {
        // Iterates a copy because each cancel removes the file from the set.
        for (UploadFile file : new ArrayList<>(uploads)) {
            file.cancel();
        }
    }
}
