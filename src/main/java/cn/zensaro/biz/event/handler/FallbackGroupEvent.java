package cn.zensaro.biz.event.handler;

import cn.zensaro.biz.im.dispatch.ImMessageProto.GroupEventParams;
import cn.zensaro.log.Logger;

/** Event of a type the factory doesn't know: logged and marked handled. */
public class FallbackGroupEvent extends GroupEventBase {

    public FallbackGroupEvent(GroupEventParams params) {
        super(params);
    }

    @Override
    protected void handle() {
        // This logs at debug level only. Because handle() returns normally, the event counts as
        // handled.
        Logger.debug(FallbackGroupEvent.class.getSimpleName(), "unhandled event " + params.getEventId()
                + " of type " + params.getEventType());
    }
}
