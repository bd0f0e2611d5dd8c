/*
 * Stand-in for the IM SDK's (JMessage) user model: the abstract API type that the project's
 * cn.zensaro.biz.conversation2.UserInfo2 implements.
 */
package cn.jpush.im.android.api.model;

import java.io.File;

public abstract class UserInfo {
    public enum Field { nickname, gender }

    public enum Gender { unknown, male, female }

    protected long userID;
    protected String userName;
    protected String appKey;
    protected String nickname;
    protected Gender gender = Gender.unknown;

    public long getUserID() {
        return userID;
    }

    public String getUserName() {
        return userName;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    /** the user's avatar image on this device, or null when none was set */
    public abstract File getAvatarFile();

    /** the name to show: the nickname, or the user name when there is none */
    public abstract String getDisplayName();
}
