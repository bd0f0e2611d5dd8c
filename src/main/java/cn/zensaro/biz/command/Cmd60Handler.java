package cn.zensaro.biz.command;

import cn.zensaro.biz.dispatch.protocol.Protocol;
import cn.zensaro.biz.im.dispatch.ImMessageProto.GroupEventParams;
import cn.zensaro.biz.sync.EventSyncManager;

/** Command 60, a synced event: hands it to the event sync. */
public final class Cmd60Handler {
    private static final Cmd60Handler instance = new Cmd60Handler();

    private Cmd60Handler() {
    }

    public static Cmd60Handler getInstance() {
        return instance;
    }

    public void handle(Protocol protocol) {
        EventSyncManager.getInstance().sync((GroupEventParams) protocol.getBody());
    }
}
