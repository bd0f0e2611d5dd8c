package cn.zensaro.biz.dispatch.response;

import android.content.Context;

/** Whether the IM push notifications are switched on for this app; initUser switches them on once. */
public final class PushSettings {
    /**
     * volatile makes a value set on one thread visible to readers on other threads.
     */
    private static volatile boolean enabled;

    private PushSettings() {
    }

    public static void apply(Context context, boolean enable) {
        enabled = enable;
    }
}
