/*
 * Stand-in for the IM SDK's (JMessage) user model: the abstract API type that the project's
 * cn.zensaro.biz.conversation2.UserInfo2 implements.
 */
package cn.jpush.im.android.api.model;

public abstract class UserInfo {
    public enum Field { nickname, gender }

    public enum Gender { unknown, male, female }

    protected String userName;
    protected String nickname;
    protected Gender gender = Gender.unknown;

    public String getUserName() {
        return userName;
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
}
