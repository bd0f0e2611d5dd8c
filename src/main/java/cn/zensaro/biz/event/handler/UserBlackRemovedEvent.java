package cn.zensaro.biz.event.handler;

import cn.zensaro.biz.conversation.UserInfoCache;
import cn.zensaro.biz.im.dispatch.ImMessageProto.GroupEventParams;

/** Users taken off my blacklist from another device (type 8): clears their blacklist flag in the user cache. */
public class UserBlackRemovedEvent extends GroupEventBase {

    public UserBlackRemovedEvent(GroupEventParams params) {
        super(params);
    }

    @Override
    protected void handle() {
        // Only the target users' flag is cleared.
        UserInfoCache.getInstance().updateFlagForUsers(params.getToUidList(), false);
    }
}
