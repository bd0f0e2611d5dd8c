/*
 * Stand-in for the IM SDK's (JMessage) group model: the abstract API type that the project's
 * cn.zensaro.biz.conversation2.GroupInfoImpl implements. The app chats one to one only.
 */
package cn.jpush.im.android.api.model;

public abstract class GroupInfo {
    protected long groupID;
    /** 1 when the signed-in user has silenced the group's notifications, else 0 */
    protected int noDisturb;

    public long getGroupID() {
        return groupID;
    }

    public int getNoDisturb() {
        return noDisturb;
    }
}
