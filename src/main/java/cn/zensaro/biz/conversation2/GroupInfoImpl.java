package cn.zensaro.biz.conversation2;

import cn.jpush.im.android.api.model.GroupInfo;

/**
 * The IM client's group model, the implementation of the API type GroupInfo. The app chats one to
 * one only, so a group is just its id for now.
 */
public class GroupInfoImpl extends GroupInfo {

    public void setGroupID(long groupID) {
        this.groupID = groupID;
    }
}
