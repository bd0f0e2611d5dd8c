/*
 * Stand-in for the IM SDK's (JMessage) chat room model: the abstract API type that the project's
 * cn.zensaro.biz.conversation2.ChatRoomDetail implements. The fields the server's chat room
 * records carry (as JSON) are marked for the SDK's parsing.
 */
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.zensaro.support.google.gson.annotations.Expose;
import cn.zensaro.support.google.gson.annotations.SerializedName;

public abstract class ChatRoomInfo {
    @Expose
    @SerializedName("id")
    protected long roomID;
    @Expose
    @SerializedName("name")
    protected String name;
    @Expose
    @SerializedName("appkey")
    protected String appkey;
    /** the user id of the room's owner; 0 when not known yet */
    @Expose
    @SerializedName("owner_uid")
    protected long ownerUID;
    @Expose
    @SerializedName("max_member_count")
    protected int maxMemberCount;
    @Expose
    @SerializedName("description")
    protected String desc;
    @Expose
    @SerializedName("total_member_count")
    protected int totalMemberCount;
    /** when the room was made, in seconds */
    @Expose
    @SerializedName("ctime")
    protected int createTime;

    public long getRoomID() {
        return roomID;
    }

    public String getName() {
        return name;
    }

    /** hands the room owner's info to the callback */
    public abstract void getOwnerInfo(GetUserInfoCallback callback);
}
