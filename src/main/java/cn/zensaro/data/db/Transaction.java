package cn.zensaro.data.db;

import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** The database handed to the work of a ConversationDao transaction; asynchronous transactions queue on one thread. */
public final class Transaction {
    /** The one thread that runs asynchronous transactions, in order. */
    public static final ThreadPoolExecutor executor =
            new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

    /**
     * Only valid inside the transaction's work.
     */
    public final SQLiteDatabase db;

    public Transaction(SQLiteDatabase db) {
        this.db = db;
    }

    /** Drops the transactions still waiting to run. */
    public static void clearPending() {
        // Only tasks not yet started are removed. A task already running on the executor thread
        // finishes.
        executor.getQueue().clear();
    }
}
