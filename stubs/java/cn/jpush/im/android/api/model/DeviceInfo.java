/*
 * Stand-in for the IM SDK's (JMessage) record of a device the signed-in user has signed in on.
 */
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.enums.PlatformType;

public class DeviceInfo {
    private final long deviceID;
    private final PlatformType platformType;
    private final int latestType;
    private final boolean isLogin;
    private final boolean isOnline;
    private final int flag;

    public DeviceInfo(long deviceID, PlatformType platformType, int latestType, boolean isLogin, boolean isOnline,
                      int flag) {
        this.deviceID = deviceID;
        this.platformType = platformType;
        this.latestType = latestType;
        this.isLogin = isLogin;
        this.isOnline = isOnline;
        this.flag = flag;
    }

    public int getLatestType() {
        return latestType;
    }

    public int getFlag() {
        return flag;
    }
}
