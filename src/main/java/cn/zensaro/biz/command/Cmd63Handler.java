package cn.zensaro.biz.command;

import cn.zensaro.biz.dispatch.protocol.Protocol;
import cn.zensaro.biz.im.dispatch.ImMessageProto.GroupEventParams;
import cn.zensaro.biz.sync.EventSyncManager;

/** Command 63, a synced read or receipt event: hands it to the event sync. */
public final class Cmd63Handler {
    private static final Cmd63Handler instance = new Cmd63Handler();

    private Cmd63Handler() {
    }

    public static Cmd63Handler getInstance() {
        return instance;
    }

    public void handle(Protocol protocol) {
        EventSyncManager.getInstance().sync((GroupEventParams) protocol.getBody());
    }
}
