package cn.zensaro.biz.event.handler;

import cn.zensaro.biz.conversation.AnnouncementCache;
import cn.zensaro.biz.conversation2.GroupInfoImpl;
import cn.zensaro.biz.im.dispatch.ImMessageProto.GroupEventParams;

/** Group's messages unblocked from another device (type 12): clears the cached group's blocked flag. */
public class GroupUnblockedEvent extends GroupEventBase {

    public GroupUnblockedEvent(GroupEventParams params) {
        super(params);
    }

    @Override
    protected void handle() {
        // A group missing from the cache is skipped.
        GroupInfoImpl group = AnnouncementCache.getInstance().getGroup(params.getGid());
        if (group != null) {
            // 0 clears the flag that GroupBlockedEvent sets to 1.
            group.setGroupBlocked(0);
        }
    }
}
