package cn.zensaro.biz.session;

import cn.zensaro.biz.dispatch2.ResponseDispatcher;

/** State of the current IM login session: the ids of the messages received in it (the inbound dedupe list). */
public final class SessionState {

    private SessionState() {
    }

    public static void clear() {
        // The lock is held on the list itself, so this clear doesn't run alongside other code that
        // locks it.
        synchronized (ResponseDispatcher.receivedIds) {
            ResponseDispatcher.receivedIds.clear();
        }
    }
}
