/*
 * Fetches info for a batch of one user's groups. The path lists the keys of the caller's
 * GroupEntity map, and each returned GroupInfoImpl is written into the entry with the same group
 * id. The same map, now filled in, goes to a GetGroupInfoInBatchCallback, whose overrides route
 * every gotResult form to the typed one.
 */
package cn.zensaro.biz.httptask.task;

import cn.zensaro.biz.conversation2.GroupInfoImpl;
import cn.zensaro.biz.util.CallbackUtils;
import cn.zensaro.broadcast.JsonUtil;
import cn.zensaro.support.google.gson.reflect.TypeToken;
import cn.jpush.im.api.BasicCallback;

import java.util.List;
import java.util.Map;

/** Fetches the info of several groups for user {@code uid}; each entry of the map gets its group's info. */
public final class GetGroupInfoListTask extends AbstractTask {

    /** Callback with the entries of the batch. */
    public abstract static class GetGroupInfoInBatchCallback extends BasicCallback {
        /**
         * Receivers implement only this method; the two overrides below forward to it.
         */
        public abstract void gotResult(int status, String desc, Map<Long, GetGroupInfoListTaskMng.GroupEntity> groups);

        @Override
        public void gotResult(int status, String desc) {
            // The cast selects this typed overload instead of the varargs one.
            gotResult(status, desc, (Map<Long, GetGroupInfoListTaskMng.GroupEntity>) null);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void gotResult(int status, String desc, Object... result) {
            // A null or empty result array gives null; otherwise the first element is cast,
            // unchecked, to the map.
            gotResult(status, desc, result == null || result.length == 0 ? null
                    : (Map<Long, GetGroupInfoListTaskMng.GroupEntity>) result[0]);
        }
    }

    private final long uid;
    /**
     * A map owned by the caller and filled in place by onSuccess. Entries whose group is absent
     * from the reply keep their previous groupInfo.
     */
    private final Map<Long, GetGroupInfoListTaskMng.GroupEntity> groups;

    public GetGroupInfoListTask(long uid, Map<Long, GetGroupInfoListTaskMng.GroupEntity> groups,
                                GetGroupInfoInBatchCallback callback, boolean waitForCompletion) {
        super(callback, waitForCompletion);
        this.uid = uid;
        this.groups = groups;
    }

    @Override
    protected String path() {
        StringBuilder path = new StringBuilder("/users/").append(uid).append("/groups?ids=");
        for (Long gid : groups.keySet()) {
            path.append(gid).append(',');
        }
        return path.toString();
    }

    @Override
    protected void onSuccess(String json) {
        List<GroupInfoImpl> infos = JsonUtil.fromJson(json, new TypeToken<List<GroupInfoImpl>>() { });
        if (infos != null) {
            for (GroupInfoImpl info : infos) {
                // Returned groups whose id is not a key of the map are ignored.
                GetGroupInfoListTaskMng.GroupEntity entity = groups.get(info.getGroupID());
                if (entity != null) {
                    entity.groupInfo = info;
                }
            }
        }
        CallbackUtils.dispatchResult(callback, 0, "", groups);
    }
}
