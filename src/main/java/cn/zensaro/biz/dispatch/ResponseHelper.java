package cn.zensaro.biz.dispatch;

import cn.zensaro.biz.dispatch.protocol.Protocol;
import cn.zensaro.biz.dispatch.tasks.BaseTask;

/** Checks received packets and hands a reply to the request waiting for it. */
public final class ResponseHelper {

    private ResponseHelper() {
    }

    /** Whether the packet must be decoded again: its first decoding failed. */
    public static boolean check(ImResponse response) {
        return response.code != 0;
    }

    /** Delivers the frame to the pending request with id rid, if one is waiting. */
    public static void process(long rid, Protocol protocol) {
        // The task is looked up, not removed: CommandTask removes itself from pendingTasks when it
        // finishes.
        BaseTask task = TaskDispatcher.pendingTasks.get(rid);
        if (task != null) {
            task.onResponse(protocol);
        }
    }
}
