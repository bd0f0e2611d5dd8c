package cn.zensaro.biz.httptask.task;

import cn.zensaro.biz.conversation.AnnouncementCache;
import cn.zensaro.biz.conversation2.GroupInfoImpl;
import cn.zensaro.biz.util.CallbackUtils;
import cn.zensaro.broadcast.JsonUtil;
import cn.jpush.im.android.api.callback.GetGroupInfoCallback;

/**
 * Fetches a group's info over HTTP and stores its name and description in the group cache. The flags before the
 * last one are kept as the callers pass them; what they selected can't be read from the tree.
 */
public final class GetGroupInfoTask extends AbstractTask {

    private final long groupId;

    public GetGroupInfoTask(long groupId, GetGroupInfoCallback callback, boolean waitForCompletion) {
        super(callback, waitForCompletion);
        this.groupId = groupId;
    }

    /**
     * flag1 is not stored; this behaves exactly as the three-argument form.
     */
    public GetGroupInfoTask(long groupId, GetGroupInfoCallback callback, boolean flag1, boolean waitForCompletion) {
        this(groupId, callback, waitForCompletion);
    }

    /**
     * None of the three flags is stored.
     */
    public GetGroupInfoTask(long groupId, GetGroupInfoCallback callback, boolean flag1, boolean flag2, boolean flag3,
                            boolean waitForCompletion) {
        this(groupId, callback, waitForCompletion);
    }

    @Override
    protected String path() {
        return "/groups/" + groupId;
    }

    @Override
    protected void onSuccess(String json) {
        GroupInfoImpl group = JsonUtil.fromJson(json, GroupInfoImpl.class);
        if (group != null) {
            // A null parse skips the cache but still reports status 0, with a null group.
            AnnouncementCache.getInstance().updateGroupFields(group, true, true);
        }
        CallbackUtils.dispatchResult(callback, 0, "", group);
    }
}
