/*
 * Stand-in for the IM SDK's (JMessage) group announcement model: the abstract API type that the
 * project's cn.zensaro.biz.conversation2.GroupAnnouncementInfo implements. The fields the
 * server's announcement records carry (as JSON) are marked for the SDK's parsing.
 */
package cn.jpush.im.android.api.model;

import cn.zensaro.support.google.gson.annotations.Expose;
import cn.zensaro.support.google.gson.annotations.SerializedName;

public abstract class GroupAnnouncement {
    @Expose
    @SerializedName("gid")
    protected long groupID;
    @Expose
    @SerializedName("announce_id")
    protected int announceID;
    @Expose
    @SerializedName("text")
    protected String text;
    /** the user id of who published it */
    @Expose
    @SerializedName("publisher")
    protected long publisher;
    /** when it was published */
    @Expose
    @SerializedName("ctime")
    protected long ctime;
    /** whether it is pinned to the top of the group's announcements */
    @Expose
    @SerializedName("is_top")
    protected boolean isTop;
    /** when it was pinned */
    @Expose
    @SerializedName("top_time")
    protected long topTime;

    public long getGroupID() {
        return groupID;
    }

    public int getAnnounceID() {
        return announceID;
    }

    public String getText() {
        return text;
    }

    public long getCtime() {
        return ctime;
    }

    public long getTopTime() {
        return topTime;
    }

    /** who published it */
    public abstract UserInfo getPublisher();
}
