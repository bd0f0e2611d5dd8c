package cn.zensaro.biz.httptask.task;

import cn.zensaro.biz.conversation.UserInfoCache;
import cn.zensaro.biz.conversation2.UserInfo2;
import cn.zensaro.biz.util.CallbackUtils;
import cn.zensaro.broadcast.JsonUtil;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.model.UserInfo;

/**
 * Fetches a user's info by id or by name and appkey and stores it in the user cache. The two middle flags of the
 * constructors are kept as the callers pass them; what they selected can't be read from the tree.
 */
public final class GetUserInfoTask extends AbstractTask {

    /** A user-info callback with the result only. */
    public abstract static class GetUserCallback extends GetUserInfoCallback {
        public abstract void onUserInfo(int responseCode, UserInfo info);

        /**
         * Final, so subclasses get only the code and the info; the message is dropped.
         */
        @Override
        public final void gotResult(int responseCode, String responseMessage, UserInfo info) {
            onUserInfo(responseCode, info);
        }
    }

    private final String path;

    /**
     * The two flags are not stored.
     */
    public GetUserInfoTask(long uid, GetUserInfoCallback callback, boolean flag1, boolean flag2,
                           boolean waitForCompletion) {
        super(callback, waitForCompletion);
        this.path = "/users/" + uid;
    }

    public GetUserInfoTask(String username, String appKey, GetUserInfoCallback callback, boolean flag1,
                           boolean flag2, boolean waitForCompletion) {
        super(callback, waitForCompletion);
        // E.g. name "u1" and appkey "k1" give "/users/u1?appkey=k1"; the values go into the path
        // as given.
        this.path = "/users/" + username + "?appkey=" + appKey;
    }

    @Override
    protected String path() {
        return path;
    }

    @Override
    protected void onSuccess(String json) {
        UserInfo2 user = JsonUtil.fromJson(json, UserInfo2.class);
        if (user != null) {
            UserInfoCache.getInstance().updateUser(user);
        }
        // A null parse skips the cache but still reports status 0, with null info.
        CallbackUtils.dispatchResult(callback, 0, "", user);
    }
}
