/*
 * Extends the SDK's GroupAnnouncement with setters for its inherited fields and a publisher
 * profile that is looked up only when asked for. Values arrive through the five-argument
 * constructor or the setters. getPublisher turns the publisher id into a profile, first from
 * UserInfoCache and, on a miss, by starting a GetUserInfoTask whose callback later overwrites the
 * userInfo field with a fresh cache read. The userInfo field is shared between the calling thread
 * and that callback, and Gson's Expose and SerializedName annotations map it to the JSON member
 * "user_info".
 */
package cn.zensaro.biz.conversation2;

import cn.zensaro.biz.BizSettings;
import cn.zensaro.biz.conversation.UserInfoCache;
import cn.zensaro.biz.httptask.task.GetUserInfoTask;
import cn.zensaro.biz.util.CallbackUtils;
import cn.zensaro.log.Logger;
import cn.zensaro.support.google.gson.annotations.Expose;
import cn.zensaro.support.google.gson.annotations.SerializedName;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.model.GroupAnnouncement;
import cn.jpush.im.android.api.model.UserInfo;

public class GroupAnnouncementInfo extends GroupAnnouncement {

    /**
     * Passed to CallbackUtils.checkInitialized at the start of getPublisher; the static block
     * below builds its text.
     */
    private static final String CHECK_TEXT;

    /**
     * Log tag for the fetch callback in getPublisher, set to the simple class name.
     */
    private static final String TAG;
    /**
     * Publisher profile stored by getPublisher: first a placeholder carrying only the uid, later
     * replaced by the fetch callback.
     */
    @Expose
    @SerializedName("user_info")
    protected UserInfo2 userInfo;

    static {
        char[] data = "".toCharArray();
        int step = data.length;
        int i = 0;
        if (step <= 1 || step > 0) {
            do {
                int i2 = i;
                while (true) {
                    char c = data[i];
                    data[i] = (char) (c ^ (i2 % 5 != 0 ? i2 % 5 != 1 ? i2 % 5 != 2 ? i2 % 5 != 3 ? 100 : 2 : 11 : 71 : 11));
                    i2++;
                    if (step != 0) {
                        break;
                    }
                    i = step;
                }
                i = i2;
            } while (step > i);
        }
        CHECK_TEXT = new String(data).intern();
        TAG = GroupAnnouncementInfo.class.getSimpleName();
    }

    public GroupAnnouncementInfo() {
    }

    /**
     * Fills the inherited fields directly; userInfo stays null until getPublisher stores
     * something.
     */
    public GroupAnnouncementInfo(long groupId, int announceId, String message, long publisherId, long time) {
        this.groupID = groupId;
        this.announceID = announceId;
        this.text = message;
        this.publisher = publisherId;
        this.ctime = time;
    }

    public final long getPublisherId() {
        return this.publisher;
    }

    public final void setAnnounceId(int announceId) {
        this.announceID = announceId;
    }

    public final void setPublisherId(long publisherId) {
        this.publisher = publisherId;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final void setTop(boolean isTop) {
        this.isTop = isTop;
    }

    /**
     * Unlike getPublisher, returns only the stored field and never checks the cache or starts a
     * fetch, so it can be null.
     */
    public final UserInfo getPublisherInfo() {
        return this.userInfo;
    }

    public final void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public final void setTopTime(long topTime) {
        this.topTime = topTime;
    }

    public final void setGroupId(long groupId) {
        this.groupID = groupId;
    }

    @Override
    public UserInfo getPublisher() {
        // When CallbackUtils.checkInitialized rejects the call, the result is null rather than a
        // placeholder.
        if (!CallbackUtils.checkInitialized(CHECK_TEXT, null)) {
            return null;
        }
        // Publisher id 0 gets a profile with uid 0, created once, stored in userInfo and reused by
        // later calls, with no cache lookup.
        if (this.publisher == 0) {
            if (this.userInfo == null) {
                this.userInfo = new UserInfo2();
                this.userInfo.setUid(0);
            }
            return this.userInfo;
        }
        // A cache hit is returned directly and is not stored in userInfo.
        UserInfo2 info = UserInfoCache.getInstance().getUser(this.publisher);
        if (info != null) {
            return info;
        }
        // A non-null userInfo means an earlier call already stored a placeholder or the callback
        // stored a result, so no second task is started.
        if (this.userInfo == null) {
            UserInfo2 placeholder = new UserInfo2();
            placeholder.setUid(this.publisher);
            // If BizSettings is not ready, the placeholder is returned but not stored, so the next
            // call tries the fetch again.
            if (!BizSettings.isReady()) {
                return placeholder;
            }
            // Stored before execute, so calls made while the task runs see a non-null field and
            // return the placeholder instead of starting another task.
            this.userInfo = placeholder;
            new GetUserInfoTask(this.publisher, new GetUserInfoCallback() {

                private static final String LOG_TEXT;

                static {
                    char[] data = "".toCharArray();
                    int step = data.length;
                    int i = 0;
                    if (step <= 1 || step > 0) {
                        do {
                            int i2 = i;
                            while (true) {
                                char c = data[i];
                                data[i] = (char) (c ^ (i2 % 5 != 0 ? i2 % 5 != 1 ? i2 % 5 != 2 ? i2 % 5 != 3 ? 1 : 111 : 2 : 45 : 53));
                                i2++;
                                if (step != 0) {
                                    break;
                                }
                                i = step;
                            }
                            i = i2;
                        } while (step > i);
                    }
                    LOG_TEXT = new String(data).intern();
                }

                @Override
                public final void gotResult(int status, String desc, UserInfo userInfo) {
                    // Status 0 with no user is only logged and leaves the placeholder in place.
                    // Every other outcome, failures included, replaces userInfo with a new cache
                    // read, which may be null.
                    if (status == 0 && userInfo == null) {
                        Logger.debug(GroupAnnouncementInfo.TAG, LOG_TEXT);
                    } else {
                        GroupAnnouncementInfo.this.userInfo = UserInfoCache.getInstance().getUser(GroupAnnouncementInfo.this.publisher);
                    }
                }
            }, true, false, true).execute();
        }
        // Returns the placeholder stored above or a value stored earlier; the callback may still
        // replace it afterwards.
        return this.userInfo;
    }

}
