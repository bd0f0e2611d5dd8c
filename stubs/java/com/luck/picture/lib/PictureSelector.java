/* Stand-in for PictureSelector 2.x's com.luck.picture.lib.PictureSelector (not served): the system's
   image picker stands in for the library's own gallery screen. */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {
    /** Longest side, in pixels, of a compressed image. */
    private static final int MAX_SIDE = 1920;

    /** The settings of the last picker opened, read back when its result comes in. */
    private static PictureSelectionModel lastRequest;
    private static Context appContext;

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        appContext = activity.getApplicationContext();
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity);
    }

    static void requested(PictureSelectionModel model) {
        lastRequest = model;
    }

    /**
     * The images picked, from the returned Intent's data or clip data: path is the picked uri (a file
     * path for file: uris); with compress on, each is re-encoded as a JPEG in the cache dir, whose path
     * is compressPath, and marked compressed. Fewer picks than minSelectNum give an empty list; picks
     * past maxSelectNum are dropped.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        if (data == null) {
            return result;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        PictureSelectionModel request = lastRequest;
        int max = request == null ? Integer.MAX_VALUE
                : request.selectionMode == PictureConfig.SINGLE ? 1 : request.maxSelectNum;
        if (request != null && uris.size() < request.minSelectNum) {
            return result;
        }
        for (int i = 0; i < uris.size() && i < max; i++) {
            Uri uri = uris.get(i);
            LocalMedia media = new LocalMedia();
            String path = ContentResolver.SCHEME_FILE.equals(uri.getScheme()) ? uri.getPath() : uri.toString();
            media.setPath(path);
            media.setCompressPath(path);
            if (request != null && request.compress && appContext != null) {
                String compressed = compress(appContext, uri, i, request);
                if (compressed != null) {
                    media.setCompressPath(compressed);
                    media.setCompressed(true);
                }
            }
            result.add(media);
        }
        return result;
    }

    /** Decodes the image scaled down to MAX_SIDE, center-cropped to the aspect ratio when crop is on, as a JPEG file. */
    private static String compress(Context context, Uri uri, int index, PictureSelectionModel request) {
        ContentResolver resolver = context.getContentResolver();
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = resolver.openInputStream(uri)) {
                if (in == null) {
                    return null;
                }
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap;
            try (InputStream in = resolver.openInputStream(uri)) {
                bitmap = in == null ? null : BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                return null;
            }
            if (request.enableCrop && request.aspectX > 0 && request.aspectY > 0) {
                bitmap = cropCenter(bitmap, request.aspectX, request.aspectY);
            }
            File dir = new File(context.getCacheDir(), "picture_selector");
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return null;
            }
            File out = new File(dir, System.currentTimeMillis() + "_" + index + ".jpg");
            try (OutputStream os = new FileOutputStream(out)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os)) {
                    return null;
                }
            }
            return out.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            Log.w("PictureSelector", "cannot compress " + uri, e);
            return null;
        }
    }

    private static Bitmap cropCenter(Bitmap bitmap, int aspectX, int aspectY) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int cropW = w;
        int cropH = (int) ((long) w * aspectY / aspectX);
        if (cropH > h) {
            cropH = h;
            cropW = (int) ((long) h * aspectX / aspectY);
        }
        if (cropW <= 0 || cropH <= 0 || (cropW == w && cropH == h)) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
    }
}
