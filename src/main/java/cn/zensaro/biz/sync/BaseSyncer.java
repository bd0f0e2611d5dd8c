package cn.zensaro.biz.sync;

/** Syncs one target (conversation) of a sync round and reports its result to the round's callback. */
public abstract class BaseSyncer {
    protected final String targetKey;
    protected final BaseCache.Callback resultHandler;

    protected BaseSyncer(String targetKey, BaseCache.Callback resultHandler) {
        this.targetKey = targetKey;
        // Each syncer must report exactly once through resultHandler, or its round never ends.
        this.resultHandler = resultHandler;
    }

    protected abstract void start();
}
