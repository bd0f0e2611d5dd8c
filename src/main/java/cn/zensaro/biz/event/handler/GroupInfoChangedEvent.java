package cn.zensaro.biz.event.handler;

import cn.zensaro.biz.im.dispatch.ImMessageProto.GroupEventParams;

/** Group info changed (type 37): handled by GroupInfoUpdatedHandler. */
public class GroupInfoChangedEvent extends GroupInfoUpdatedHandler {

    public GroupInfoChangedEvent(GroupEventParams params) {
        super(params);
    }
}
