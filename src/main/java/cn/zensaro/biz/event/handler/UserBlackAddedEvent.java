package cn.zensaro.biz.event.handler;

import cn.zensaro.biz.conversation.UserInfoCache;
import cn.zensaro.biz.im.dispatch.ImMessageProto.GroupEventParams;

/** Users put on my blacklist from another device (type 7): sets their blacklist flag in the user cache. */
public class UserBlackAddedEvent extends GroupEventBase {

    public UserBlackAddedEvent(GroupEventParams params) {
        super(params);
    }

    @Override
    protected void handle() {
        // Only the target users are flagged, and the sender is not.
        UserInfoCache.getInstance().updateFlagForUsers(params.getToUidList(), true);
    }
}
