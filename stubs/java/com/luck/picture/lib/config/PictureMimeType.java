/* Stand-in for PictureSelector 2.x's com.luck.picture.lib.config.PictureMimeType (not served). */
package com.luck.picture.lib.config;

public final class PictureMimeType {
    private PictureMimeType() {
    }

    /** The gallery kind that picks images (MIME image/*). */
    public static int ofImage() {
        return 1;
    }
}
