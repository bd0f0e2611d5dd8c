package cn.zensaro.biz.event.handler;

import cn.zensaro.biz.im.dispatch.ImMessageProto.GroupEventParams;

/** Members added to a group (type 65): handled by GroupApprovedHandler. */
public class GroupMembersAddedEvent extends GroupApprovedHandler {

    /**
     * All handling is inherited from GroupApprovedHandler.
     */
    public GroupMembersAddedEvent(GroupEventParams params) {
        super(params);
    }
}
