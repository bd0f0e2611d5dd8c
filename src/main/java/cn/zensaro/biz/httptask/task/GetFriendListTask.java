/*
 * Requests the friend list and writes each returned user into the shared UserInfoCache. It then
 * marks all their ids as friends in one call and passes the parsed list to the callback.
 */
package cn.zensaro.biz.httptask.task;

import cn.zensaro.biz.conversation.UserInfoCache;
import cn.zensaro.biz.conversation2.UserInfo2;
import cn.zensaro.biz.util.CallbackUtils;
import cn.zensaro.broadcast.JsonUtil;
import cn.zensaro.support.google.gson.reflect.TypeToken;
import cn.jpush.im.api.BasicCallback;

import java.util.ArrayList;
import java.util.List;

/** Fetches the friend list; the users go to the user cache marked as friends. */
public final class GetFriendListTask extends AbstractTask {

    public GetFriendListTask(BasicCallback callback, boolean waitForCompletion) {
        super(callback, waitForCompletion);
    }

    @Override
    protected String path() {
        return "/friends";
    }

    @Override
    protected void onSuccess(String json) {
        List<UserInfo2> friends = JsonUtil.fromJson(json, new TypeToken<List<UserInfo2>>() { });
        // The ids are collected so the friend flag is set in one batch, after every user has been
        // stored.
        List<Long> ids = new ArrayList<>();
        if (friends != null) {
            for (UserInfo2 friend : friends) {
                UserInfoCache.getInstance().updateUser(friend);
                ids.add(friend.getUserID());
            }
        }
        // This still runs with an empty id list when parsing gave null; the callback then receives
        // null.
        UserInfoCache.getInstance().updateFriendFlags(ids, true);
        CallbackUtils.dispatchResult(callback, 0, "", friends);
    }
}
