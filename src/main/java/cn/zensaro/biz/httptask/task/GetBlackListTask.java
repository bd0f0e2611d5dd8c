/*
 * Fetches the blacklist from the server's /blacklist resource through AbstractTask, sorts the
 * entries with BlacklistComparator, stores each user in the user cache and returns the users in
 * that order.
 */
package cn.zensaro.biz.httptask.task;

import cn.zensaro.biz.conversation.UserInfoCache;
import cn.zensaro.biz.util.CallbackUtils;
import cn.zensaro.broadcast.JsonUtil;
import cn.zensaro.support.google.gson.reflect.TypeToken;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Fetches the blacklist (users with the time they were added), newest first; the users go to the user cache. */
public final class GetBlackListTask extends AbstractTask {

    public GetBlackListTask(BasicCallback callback, boolean waitForCompletion) {
        super(callback, waitForCompletion);
    }

    @Override
    protected String path() {
        return "/blacklist";
    }

    @Override
    protected void onSuccess(String json) {
        // A parse error thrown here is caught in AbstractTask and reported as code 871310; a null
        // result is treated as an empty blacklist.
        List<JsonModels.BlacklistEntity> entries =
                JsonUtil.fromJson(json, new TypeToken<List<JsonModels.BlacklistEntity>>() { });
        List<UserInfo> users = new ArrayList<>();
        if (entries != null) {
            Collections.sort(entries, new CallbackUtils.BlacklistComparator());
            for (JsonModels.BlacklistEntity entry : entries) {
                UserInfoCache.getInstance().updateUser(entry.userInfo);
                users.add(entry.userInfo);
            }
        }
        // Reaching here reports code 0 with an empty message, even for an empty list.
        CallbackUtils.dispatchResult(callback, 0, "", users);
    }
}
