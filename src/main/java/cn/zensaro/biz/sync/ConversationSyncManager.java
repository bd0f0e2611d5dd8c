package cn.zensaro.biz.sync;

import cn.zensaro.biz.dispatch.request.ProtocolResponse;
import cn.zensaro.log.Logger;
import cn.jpush.im.api.BasicCallback;

/** Runs the conversation sync (command 40) through ChatConversationCache. */
public final class ConversationSyncManager {
    private static final String TAG = ConversationSyncManager.class.getSimpleName();
    private static final ConversationSyncManager instance = new ConversationSyncManager();
    /** The cache of the syncs run so far; null until the first one. */
    private volatile ChatConversationCache cache;

    private ConversationSyncManager() {
    }

    public static ConversationSyncManager getInstance() {
        return instance;
    }

    public void sync(ProtocolResponse response) {
        // The cache is stored before use, so a stop() after this can clear the round.
        cache = ChatConversationCache.getInstance();
        cache.onResponse(response, new BasicCallback(false) {
            @Override
            public void gotResult(int code, String desc) {
                // The round's result is only logged.
                Logger.debug(TAG, "conversation sync done: " + code);
            }
        });
    }

    /** Drops the sync round in progress, if a sync ever ran. */
    public void stop() {
        if (cache != null) {
            cache.clear();
        }
    }
}
