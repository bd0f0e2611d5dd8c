/*
 * Requests the blocked groups from a fixed path and parses the reply JSON into a list of
 * GroupInfoImpl. It then passes that list to the callback with status 0 and an empty description.
 */
package cn.zensaro.biz.httptask.task;

import cn.zensaro.biz.conversation2.GroupInfoImpl;
import cn.zensaro.biz.util.CallbackUtils;
import cn.zensaro.broadcast.JsonUtil;
import cn.zensaro.support.google.gson.reflect.TypeToken;
import cn.jpush.im.api.BasicCallback;

import java.util.List;

/** Fetches the groups whose messages the user blocks. */
public final class GetBlockedGroupsTask extends AbstractTask {

    public GetBlockedGroupsTask(BasicCallback callback, boolean waitForCompletion) {
        super(callback, waitForCompletion);
    }

    @Override
    protected String path() {
        return "/groups/blocked";
    }

    @Override
    protected void onSuccess(String json) {
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // GroupInfoImpl objects instead of plain maps.
        List<GroupInfoImpl> groups = JsonUtil.fromJson(json, new TypeToken<List<GroupInfoImpl>>() { });
        CallbackUtils.dispatchResult(callback, 0, "", groups);
    }
}
