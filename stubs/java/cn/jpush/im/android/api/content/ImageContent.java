/*
 * Stand-in for the IM SDK's (JMessage) image message content. createImageContentAsync copies the
 * picked file into the app's files dir (im/images), as the SDK keeps its own copy, and hands back
 * the content with that copy's path; the callback runs on the main thread.
 */
package cn.jpush.im.android.api.content;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import cn.jpush.im.android.api.enums.ContentType;

public class ImageContent extends MessageContent {
    /** the SDK's code for a file that does not exist or cannot be read */
    private static final int ERROR_FILE = 871302;

    private String localPath;
    private String localThumbnailPath;
    private int width;
    private int height;
    /** the id of the image on the server, where it was uploaded; null for one only on this device */
    private String mediaID;

    ImageContent() {
        contentType = ContentType.image;
    }

    public abstract static class CreateImageContentCallback {
        public abstract void gotResult(int responseCode, String responseMessage, ImageContent imageContent);
    }

    public static void createImageContentAsync(final File file, final CreateImageContentCallback callback) {
        int code = 0;
        String message = "Success";
        ImageContent content = null;
        if (file == null || !file.isFile()) {
            code = ERROR_FILE;
            message = "File does not exist";
        } else {
            try {
                File copy = copyIntoAppFiles(file);
                content = new ImageContent();
                content.localPath = copy.getAbsolutePath();
                // In this stub the thumbnail path is simply the copied full image, unlike the SDK,
                // which makes a smaller thumbnail file of its own.
                content.localThumbnailPath = content.localPath;
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(content.localPath, bounds);
                content.setSize(Math.max(bounds.outWidth, 0), Math.max(bounds.outHeight, 0));
            } catch (IOException e) {
                code = ERROR_FILE;
                message = "File cannot be read: " + e.getMessage();
            }
        }
        if (callback == null) return;
        final int replyCode = code;
        final String replyMessage = message;
        final ImageContent replyContent = content;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(replyCode, replyMessage, replyContent);
            }
        });
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getLocalThumbnailPath() {
        return localThumbnailPath;
    }

    public void setLocalThumbnailPath(String localThumbnailPath) {
        this.localThumbnailPath = localThumbnailPath;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public String getMediaID() {
        return mediaID;
    }

    void setMediaID(String mediaID) {
        this.mediaID = mediaID;
    }

    /** a received image's thumbnail is fetched as the message arrives */
    @Override
    public boolean needAutoDownloadWhenRecv() {
        return true;
    }

    @Override
    void writeFields(JSONObject json) throws JSONException {
        json.put("localPath", localPath);
        json.put("localThumbnailPath", localThumbnailPath);
        json.put("width", width);
        json.put("height", height);
        json.put("mediaID", mediaID);
    }

    private static File copyIntoAppFiles(File source) throws IOException {
        Context app = currentApplication();
        if (app == null) throw new IOException("no application");
        File dir = new File(app.getFilesDir(), "im/images");
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        File target = new File(dir, UUID.randomUUID() + (dot >= 0 ? name.substring(dot) : ""));
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return target;
    }

    /** The process's application, as the SDK gets it from its own init. */
    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
