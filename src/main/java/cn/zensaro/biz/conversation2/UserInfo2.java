package cn.zensaro.biz.conversation2;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import cn.jpush.im.android.api.model.UserInfo;

/**
 * The IM client's user model, the implementation of the API type UserInfo. The IM accounts known
 * to this client are kept here by user name: an account comes into being at its first login or
 * when someone opens a conversation with it.
 */
public class UserInfo2 extends UserInfo {
    private static final Map<String, UserInfo2> accounts = new HashMap<>();
    private static long lastUserId;

    private String avatarPath;

    /** the account of that user name, or null when it does not exist */
    public static synchronized UserInfo2 find(String userName) {
        return accounts.get(userName);
    }

    /** the account of that user name, made when it does not exist yet */
    public static synchronized UserInfo2 obtain(String userName, String appKey) {
        UserInfo2 info = accounts.get(userName);
        if (info == null) {
            info = new UserInfo2();
            info.setUserID(++lastUserId);
            info.setUserName(userName);
            info.setAppKey(appKey == null ? "" : appKey);
            accounts.put(userName, info);
        }
        return info;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /** the avatar image's path on this device */
    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    @Override
    public File getAvatarFile() {
        if (avatarPath == null) return null;
        File file = new File(avatarPath);
        return file.isFile() ? file : null;
    }

    @Override
    public String getDisplayName() {
        return nickname != null && !nickname.isEmpty() ? nickname : userName;
    }
}
