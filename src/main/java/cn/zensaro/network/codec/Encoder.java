package cn.zensaro.network.codec;

import android.util.Base64;

/** Base64 text of bytes (no line breaks). */
public final class Encoder {
    private Encoder() {
    }

    public static String encode(byte[] data) {
        // NO_WRAP gives a single line without newlines; padding is kept.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
