/*
 * Stand-in for the IM SDK's (JMessage) kinds of device a user signs in on, with the codes the
 * device records carry; see cn.jpush.im.android.api.model.DeviceInfo.
 */
package cn.jpush.im.android.api.enums;

public enum PlatformType {
    android(1), ios(2), pc(4), web(16);

    private final int value;

    PlatformType(int value) {
        this.value = value;
    }

    /** the kind of that code, or null for a code of no kind known */
    public static PlatformType getTypeFromValue(int value) {
        for (PlatformType type : values()) {
            if (type.value == value) return type;
        }
        return null;
    }
}
