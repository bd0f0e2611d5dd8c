/*
 * Stand-in for the IM SDK's (JMessage) group model: the abstract API type that the project's
 * cn.zensaro.biz.conversation2.GroupInfoImpl implements. The app chats one to one only.
 */
package cn.jpush.im.android.api.model;

public abstract class GroupInfo {
    protected long groupID;

    public long getGroupID() {
        return groupID;
    }
}
