package cn.zensaro.biz.session;

import java.util.ArrayList;

import cn.zensaro.biz.dispatch.TaskDispatcher;
import cn.zensaro.biz.dispatch.tasks.BaseTask;

/** Ends the IM session: drops every pending request (no reply or timeout is delivered for them) and the session state. */
public final class SessionManager {

    private SessionManager() {
    }

    public static void clear() {
        // The loop walks a copy, so the map may change while tasks are cancelled.
        for (BaseTask task : new ArrayList<>(TaskDispatcher.pendingTasks.values())) {
            if (task != null) {
                task.cancel();
            }
        }
        // Cleared after cancelling, so nothing stays pending for the ended session.
        TaskDispatcher.pendingTasks.clear();
        SessionState.clear();
    }
}
