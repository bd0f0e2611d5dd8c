package cn.zensaro.data.db;

import android.database.sqlite.SQLiteDatabase;

import cn.zensaro.common.task.Task;

import java.util.concurrent.ThreadPoolExecutor;

/** The database handed to the work of a ConversationDao transaction; asynchronous transactions queue on one thread. */
public final class Transaction {
    /** The one thread that runs asynchronous transactions, in order. */
    public static final ThreadPoolExecutor executor = Task.newPool("im-db", 1);

    public final SQLiteDatabase db;

    public Transaction(SQLiteDatabase db) {
        this.db = db;
    }

    /** Drops the transactions still waiting to run. */
    public static void clearPending() {
        executor.getQueue().clear();
    }
}
