/*
 * Parses a nickname from the event's description and stores it in the group cache for each
 * affected member.
 */
package cn.zensaro.biz.event.handler;

import java.util.Collections;

import cn.zensaro.biz.conversation.AnnouncementCache;
import cn.zensaro.biz.im.dispatch.ImMessageProto.GroupEventParams;
import cn.zensaro.biz.util.StringUtils;

/** Members' group nickname changed (type 55): stores the nickname from the event's description for each member. */
public class GroupMemberExtChangedEvent extends GroupEventBase {

    public GroupMemberExtChangedEvent(GroupEventParams params) {
        super(params);
    }

    @Override
    protected void handle() {
        String nickname = StringUtils.parseNickname(params.getDesc().toStringUtf8());
        // With an empty target list the sender alone is updated: toUidList empty and fromUid 42
        // gives one updateGroupName call, for member 42.
        for (long uid : params.getToUidList().isEmpty() ? Collections.singletonList(params.getFromUid()) : params.getToUidList()) {
            AnnouncementCache.getInstance().updateGroupName(params.getGid(), uid, nickname);
        }
    }
}
