package cn.zensaro.biz.event.handler;

import cn.zensaro.biz.im.dispatch.ImMessageProto.GroupEventParams;

/** Group ownership transferred (type 40): handled by GroupOwnerChangedHandler. */
public class OwnerTransferredEvent extends GroupOwnerChangedHandler {

    /**
     * All handling is inherited from GroupOwnerChangedHandler.
     */
    public OwnerTransferredEvent(GroupEventParams params) {
        super(params);
    }
}
