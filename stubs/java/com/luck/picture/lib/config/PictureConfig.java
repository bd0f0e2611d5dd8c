/* Stand-in for PictureSelector 2.x's com.luck.picture.lib.config.PictureConfig (not served). */
package com.luck.picture.lib.config;

public final class PictureConfig {
    /** The request code the picker's results come back with by default. */
    public static final int CHOOSE_REQUEST = 188;
    /** selectionMode values. */
    public static final int SINGLE = 1;
    public static final int MULTIPLE = 2;

    private PictureConfig() {
    }
}
