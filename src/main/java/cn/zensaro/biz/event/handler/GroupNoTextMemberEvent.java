package cn.zensaro.biz.event.handler;

import cn.zensaro.biz.im.dispatch.ImMessageProto.GroupEventParams;

/** Members muted or unmuted in a group (type 89, extra 1/2): handled by GroupSilenceHandler. */
public class GroupNoTextMemberEvent extends GroupSilenceHandler {

    /**
     * All handling is inherited from GroupSilenceHandler.
     */
    public GroupNoTextMemberEvent(GroupEventParams params) {
        super(params);
    }
}
