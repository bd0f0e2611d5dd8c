package cn.zensaro.biz.conversation2;

import cn.jpush.im.android.api.model.UserInfo;

/**
 * The IM client's user model, the implementation of the API type UserInfo.
 */
public class UserInfo2 extends UserInfo {

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
