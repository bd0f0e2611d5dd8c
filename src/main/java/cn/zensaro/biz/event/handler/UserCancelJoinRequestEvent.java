package cn.zensaro.biz.event.handler;

import cn.zensaro.log.Logger;
import cn.zensaro.biz.im.dispatch.ImMessageProto.GroupEventParams;

/** A user withdrew a request to join a group (type 2); nothing local holds join requests, so it is only logged. */
public class UserCancelJoinRequestEvent extends GroupEventBase {

    public UserCancelJoinRequestEvent(GroupEventParams params) {
        super(params);
    }

    @Override
    protected void handle() {
        // This only logs; no local state changes.
        Logger.info(UserCancelJoinRequestEvent.class.getSimpleName(), "join request of " + params.getFromUid()
                + " to group " + params.getGid() + " withdrawn");
    }
}
