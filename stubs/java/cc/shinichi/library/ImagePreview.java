/* Stand-in for BigImageViewPager's cc.shinichi.library.ImagePreview (not served): opens
   cc.shinichi.library.view.ImagePreviewActivity on a list of images. */
package cc.shinichi.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import cc.shinichi.library.bean.ImageInfo;
import cc.shinichi.library.view.ImagePreviewActivity;

public class ImagePreview {
    private static final ImagePreview INSTANCE = new ImagePreview();

    private Context context;
    private int index;
    private List<ImageInfo> imageInfoList = new ArrayList<>();

    public static ImagePreview getInstance() {
        return INSTANCE;
    }

    public ImagePreview setContext(Context context) {
        this.context = context;
        return this;
    }

    /** The image shown first. */
    public ImagePreview setIndex(int index) {
        this.index = index;
        return this;
    }

    public ImagePreview setImageInfoList(List<ImageInfo> imageInfoList) {
        this.imageInfoList = imageInfoList;
        return this;
    }

    public void start() {
        if (context == null) {
            throw new IllegalStateException("ImagePreview: call setContext first");
        }
        if (imageInfoList == null || imageInfoList.isEmpty()) {
            return;
        }
        ArrayList<String> origins = new ArrayList<>();
        ArrayList<String> thumbnails = new ArrayList<>();
        for (ImageInfo info : imageInfoList) {
            origins.add(info.getOriginUrl());
            thumbnails.add(info.getThumbnailUrl());
        }
        Intent intent = new Intent(context, ImagePreviewActivity.class)
                .putStringArrayListExtra(ImagePreviewActivity.EXTRA_ORIGINS, origins)
                .putStringArrayListExtra(ImagePreviewActivity.EXTRA_THUMBNAILS, thumbnails)
                .putExtra(ImagePreviewActivity.EXTRA_INDEX, Math.max(0, Math.min(index, origins.size() - 1)));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // drop the caller: the singleton must not keep an activity alive
        context = null;
    }
}
