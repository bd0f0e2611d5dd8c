/*
 * Stand-in for the IM SDK's (JMessage) user model: the abstract API type that the project's
 * cn.zensaro.biz.conversation2.UserInfo2 implements.
 */
package cn.jpush.im.android.api.model;

import java.io.File;

import cn.zensaro.support.google.gson.annotations.Expose;
import cn.zensaro.support.google.gson.annotations.SerializedName;

public abstract class UserInfo {
    public enum Field { nickname, gender, extras, address, birthday, region, signature }

    public enum Gender {
        unknown, male, female;

        /** the gender of that code (its ordinal), unknown for null or a code of none */
        public static Gender get(Integer code) {
            return code == null || code < 0 || code >= values().length ? unknown : values()[code];
        }
    }

    /** the fields the server's user records carry (as JSON) are marked for the SDK's parsing */
    @Expose
    @SerializedName("uid")
    protected long userID;
    @Expose
    @SerializedName("username")
    protected String userName;
    @Expose
    @SerializedName("appkey")
    protected String appKey;
    @Expose
    @SerializedName("nickname")
    protected String nickname;
    protected Gender gender = Gender.unknown;
    /** the name the signed-in user gave this user */
    protected String notename;
    /** 1 when the signed-in user has silenced this user's notifications, else 0 */
    protected int noDisturb;
    /** when the user's info last changed, in seconds */
    protected int mTime;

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

    public String getNotename() {
        return notename;
    }

    public int getNoDisturb() {
        return noDisturb;
    }

    public int getmTime() {
        return mTime;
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
