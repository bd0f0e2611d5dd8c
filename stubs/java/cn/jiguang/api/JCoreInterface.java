/*
 * Stand-in for the push core's (JCore) interface that the IM SDK asks for the app's key and the
 * signed-in user's id; see cn.jpush.im.android.api.JMessageClient.
 */
package cn.jiguang.api;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.UserInfo;

public class JCoreInterface {

    /**
     * the app's key with the IM service: the stand-in serves one app, whose key is empty (the key
     * its accounts carry, see UserInfo2.obtain)
     */
    public static String getAppKey() {
        return "";
    }

    /** the signed-in user's id, or 0 when nobody is signed in */
    public static long getUid() {
        UserInfo me = JMessageClient.getMyInfo();
        return me == null ? 0 : me.getUserID();
    }
}
