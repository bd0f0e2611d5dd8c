package cn.zensaro.biz.command;

import cn.zensaro.biz.dispatch.protocol.Protocol;
import cn.zensaro.biz.dispatch.request.ProtocolResponse;
import cn.zensaro.biz.sync.ConversationSyncManager;

/** Command 40, the conversation sync reply: hands it to the conversation sync. */
public final class Cmd40Handler {
    private static final Cmd40Handler instance = new Cmd40Handler();

    private Cmd40Handler() {
    }

    public static Cmd40Handler getInstance() {
        return instance;
    }

    public void handle(Protocol protocol) {
        ConversationSyncManager.getInstance().sync(new ProtocolResponse(protocol));
    }
}
