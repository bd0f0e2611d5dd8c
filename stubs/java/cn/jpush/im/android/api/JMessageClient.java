/*
 * Stand-in for the IM SDK (JMessage): the IM service can't be had here, so this plain stand-in
 * keeps its accounts in this process. An account comes into being at its first login (as the
 * app's backend provisions it) and then only opens with the same password. Callbacks run on the
 * main thread, as the SDK's do.
 */
package cn.jpush.im.android.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;
import cn.zensaro.biz.conversation2.UserInfo2;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class JMessageClient {
    /** the SDK's code for a wrong user name or password */
    public static final int ERROR_LOGIN = 801004;

    private static final Map<String, String> passwords = new HashMap<>();
    private static final Map<String, UserInfo2> users = new HashMap<>();
    private static final Map<String, File> avatars = new HashMap<>();
    private static UserInfo2 myInfo;

    public static synchronized void login(String userName, String password, BasicCallback callback) {
        int code = 0;
        String message = "Success";
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            code = ERROR_LOGIN;
            message = "Invalid username or password";
        } else {
            String known = passwords.get(userName);
            if (known == null) {
                passwords.put(userName, password);
                UserInfo2 info = new UserInfo2();
                info.setUserName(userName);
                users.put(userName, info);
            } else if (!known.equals(password)) {
                code = ERROR_LOGIN;
                message = "Invalid username or password";
            }
        }
        if (code == 0) myInfo = users.get(userName);
        reply(callback, code, message);
    }

    public static synchronized UserInfo getMyInfo() {
        return myInfo;
    }

    public static synchronized void updateMyInfo(UserInfo.Field field, UserInfo info, BasicCallback callback) {
        if (myInfo == null) {
            reply(callback, 871303, "Not logged in");
            return;
        }
        if (field == UserInfo.Field.nickname) myInfo.setNickname(info.getNickname());
        if (field == UserInfo.Field.gender) myInfo.setGender(info.getGender());
        reply(callback, 0, "Success");
    }

    /** Keeps the image file as the signed-in account's avatar. */
    public static synchronized void updateUserAvatar(File avatar, BasicCallback callback) {
        if (myInfo == null) {
            reply(callback, 871303, "Not logged in");
            return;
        }
        if (avatar == null || !avatar.isFile()) {
            reply(callback, 871311, "Invalid avatar file");
            return;
        }
        avatars.put(myInfo.getUserName(), avatar);
        reply(callback, 0, "Success");
    }

    public static synchronized void logout() {
        myInfo = null;
    }

    private static void reply(final BasicCallback callback, final int code, final String message) {
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(code, message);
            }
        });
    }
}
