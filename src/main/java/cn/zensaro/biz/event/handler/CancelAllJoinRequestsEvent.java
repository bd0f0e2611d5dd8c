package cn.zensaro.biz.event.handler;

import cn.zensaro.log.Logger;
import cn.zensaro.biz.im.dispatch.ImMessageProto.GroupEventParams;

/** All pending join requests of a group cancelled (type 5); nothing local holds join requests, so it is only logged. */
public class CancelAllJoinRequestsEvent extends GroupEventBase {

    public CancelAllJoinRequestsEvent(GroupEventParams params) {
        super(params);
    }

    @Override
    protected void handle() {
        // Only a log line is written; no cache or conversation is touched.
        Logger.info(CancelAllJoinRequestsEvent.class.getSimpleName(), "join requests to group " + params.getGid() + " cancelled");
    }
}
