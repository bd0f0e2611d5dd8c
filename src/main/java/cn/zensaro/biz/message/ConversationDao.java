/*
 * Every public method reaches the database through db(). db() keeps one static SQLiteOpenHelper
 * for the uid read from BizSettings, and closes and replaces it when that uid changes. The
 * synchronous methods catch SQLException and IllegalStateException and log them through failed.
 * The Async variants wrap those methods in Task.callInBackground. Transactions share
 * inTransaction, which commits only when the task returns normally.
 */
package cn.zensaro.biz.message;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.zensaro.biz.BizContext;
import cn.zensaro.biz.BizSettings;
import cn.zensaro.common.task.Task;
import cn.zensaro.data.db.Transaction;
import cn.zensaro.log.Logger;
import cn.jpush.im.android.api.exceptions.JMessageException;

import java.util.concurrent.Callable;

/**
 * The IM internals' SQLite access: one database per signed-in user, opened on the client's
 * context. Values always go as arguments. A failed statement is logged and reported as false,
 * -1 or null; the *Async methods run in the background and give a Task.
 */
public final class ConversationDao {
    private static final String TAG = "ConversationDao";
    /**
     * Shared across threads; it is read and replaced only inside the synchronized db().
     */
    private static SQLiteOpenHelper helper;
    /**
     * The uid the current helper was opened for, compared on every db() call.
     */
    private static long helperUid;

    /** Work done inside one database transaction. */
    public interface TransactionTask<T> {
        T execInTransaction(Transaction transaction) throws JMessageException;
    }

    private ConversationDao() {
    }

    /** The signed-in user's database, opened when first needed or when the user changes. */
    private static synchronized SQLiteDatabase db() {
        long uid = BizSettings.getUid();
        // Example: uid 42 opens im_42.db; once the uid becomes 43, the old helper is closed and
        // im_43.db is opened.
        if (helper == null || helperUid != uid) {
            // The application context is preferred when it is set.
            Context context = BizContext.appContext != null ? BizContext.appContext : BizContext.context;
            if (context == null) {
                // Thrown rather than returned, so the callers' catch blocks turn a missing context
                // into a logged failure.
                throw new IllegalStateException("the IM client has no context");
            }
            if (helper != null) {
                // Closing the helper also closes the database it handed out, so an earlier user's
                // database is released before the next one opens.
                helper.close();
            }
            // The version stays 1, so onUpgrade is never invoked and onCreate adds no schema.
            helper = new SQLiteOpenHelper(context, "im_" + uid + ".db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // each table is made by its owner when first needed
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            helperUid = uid;
        }
        // getWritableDatabase creates the file or opens it; the helper keeps the open database for
        // later calls.
        return helper.getWritableDatabase();
    }

    private static void failed(String what, RuntimeException e) {
        Logger.error(TAG, what + " failed", e);
    }

    /**
     * The cursor stays open and the caller must close it; the method gives null on failure.
     */
    public static Cursor query(String table, String[] columns, String selection, String[] args, String orderBy, String limit) {
        try {
            return db().query(table, columns, selection, args, null, null, orderBy, limit);
        } catch (SQLException | IllegalStateException e) {
            failed("query of " + table, e);
            return null;
        }
    }

    public static Cursor rawQuery(String sql, String[] args) {
        try {
            return db().rawQuery(sql, args);
        } catch (SQLException | IllegalStateException e) {
            failed(sql, e);
            return null;
        }
    }

    public static boolean update(String table, ContentValues values, String where, String[] args) {
        try {
            // True only when at least one row changed, so an update that matches nothing also
            // returns false.
            return db().update(table, values, where, args) > 0;
        } catch (SQLException | IllegalStateException e) {
            failed("update of " + table, e);
            return false;
        }
    }

    /** Inserts a row, resolving a conflict as the SQLiteDatabase.CONFLICT_* value says; the row id or -1. */
    public static long insertWithOnConflict(String table, ContentValues values, int conflictAlgorithm) {
        try {
            // With CONFLICT_REPLACE, a row with the same key is replaced and the new row id
            // returned.
            return db().insertWithOnConflict(table, null, values, conflictAlgorithm);
        } catch (SQLException | IllegalStateException e) {
            failed("insert into " + table, e);
            return -1L;
        }
    }

    public static boolean delete(String table, String where, String[] args) {
        try {
            // True only when rows were removed; deleting nothing returns false, as a failure does.
            return db().delete(table, where, args) > 0;
        } catch (SQLException | IllegalStateException e) {
            failed("delete from " + table, e);
            return false;
        }
    }

    public static boolean execSQL(String sql) {
        try {
            // Used for DDL such as the table owners' CREATE TABLE statements; a failed statement
            // gives false.
            db().execSQL(sql);
            return true;
        } catch (SQLException | IllegalStateException e) {
            failed(sql, e);
            return false;
        }
    }

    public static Task<Cursor> rawQueryAsync(final String sql, final String[] args) {
        // Runs the synchronous method on a background thread, so a failure shows up as a null,
        // false or -1 result rather than a faulted Task.
        return Task.callInBackground(new Callable<Cursor>() {
            @Override
            public Cursor call() {
                return rawQuery(sql, args);
            }
        });
    }

    public static Task<Boolean> updateAsync(final String table, final ContentValues values, final String where, final String[] args) {
        return Task.callInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return update(table, values, where, args);
            }
        });
    }

    public static Task<Long> insertAsync(final String table, final ContentValues values) {
        return Task.callInBackground(new Callable<Long>() {
            @Override
            public Long call() {
                // With CONFLICT_NONE a duplicate key makes the insert fail, and the Task yields
                // -1.
                return insertWithOnConflict(table, values, SQLiteDatabase.CONFLICT_NONE);
            }
        });
    }

    public static Task<Boolean> deleteAsync(final String table, final String where, final String[] args) {
        return Task.callInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return delete(table, where, args);
            }
        });
    }

    /**
     * Exceptions pass through to the caller. setTransactionSuccessful is reached only when the
     * task returns normally, so endTransaction in finally commits in that case and rolls back on
     * any exception.
     */
    private static <T> T inTransaction(TransactionTask<T> task) throws JMessageException {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // The Transaction wraps this same database, so work done through it joins this
            // transaction.
            T result = task.execInTransaction(new Transaction(db));
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    /** Runs the task in a transaction now; its result, or null when it failed (nothing is then kept). */
    public static <T> T runInTransaction(TransactionTask<T> task) {
        try {
            return inTransaction(task);
        } catch (JMessageException | SQLException | IllegalStateException e) {
            Logger.error(TAG, "transaction failed", e);
            return null;
        }
    }

    /** Runs the task in a transaction on the transactions' thread; the Task fails when the task does. */
    public static <T> Task<T> transaction(final TransactionTask<T> task) {
        // Uses Transaction.executor instead of the background pool. Database and state exceptions
        // are not caught here, unlike in runInTransaction, so they fail the returned Task.
        return Task.call(new Callable<T>() {
            @Override
            public T call() throws Exception {
                return inTransaction(task);
            }
        }, Transaction.executor);
    }
}
