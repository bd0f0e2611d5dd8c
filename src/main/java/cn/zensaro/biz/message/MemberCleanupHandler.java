package cn.zensaro.biz.message;

import android.content.ContentValues;
import android.database.Cursor;

import android.database.sqlite.SQLiteDatabase;
import cn.zensaro.biz.BizSettings;
import cn.zensaro.biz.im.dispatch.ImMessageProto.GroupEventParams;
import cn.zensaro.common.task.Task;
import cn.zensaro.data.db.Transaction;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The ids already handled (server events, messages) under a cache key: kept in memory, oldest
 * first, and in table handled_id so that they survive a restart.
 */
public final class MemberCleanupHandler {
    private static final String TABLE = "handled_id";
    /**
     * The live sets by cache key, read and changed under the class lock.
     */
    private static final Map<String, Set<Long>> sets = new HashMap<>();
    /** The user whose ids the sets hold: each user's ids are in that user's own database. */
    private static long setsUid;

    private MemberCleanupHandler() {
    }

    private static void createTable() {
        ConversationDao.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                + " (cache_key TEXT, id INTEGER, time INTEGER, PRIMARY KEY (cache_key, id))");
    }

    /** The live set of ids handled under the key, oldest first, read from the database the first time. */
    public static synchronized Set<Long> loadMemberIds(String key) {
        // When the user changes, every set is dropped, so ids are reloaded from the new user's
        // database instead of carrying over.
        if (setsUid != BizSettings.getUid()) {
            sets.clear();
            setsUid = BizSettings.getUid();
        }
        Set<Long> ids = sets.get(key);
        if (ids == null) {
            ids = new LinkedHashSet<>();
            createTable();
            // Ordered by time so the LinkedHashSet is filled oldest first.
            Cursor cursor = ConversationDao.query(TABLE, new String[]{"id"}, "cache_key=?", new String[]{key}, "time", null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        ids.add(cursor.getLong(0));
                    }
                } finally {
                    cursor.close();
                }
            }
            // Callers get this very set, not a copy, until the user changes; changes to it are
            // made under the class lock.
            sets.put(key, ids);
        }
        return ids;
    }

    private static ContentValues row(String key, long id, long time) {
        ContentValues values = new ContentValues();
        values.put("cache_key", key);
        values.put("id", id);
        values.put("time", time);
        return values;
    }

    /** Stores an id handled under the key; the Task gives the row id. */
    public static Task<Long> addMember(long id, long time, String key) {
        createTable();
        return ConversationDao.insertAsync(TABLE, row(key, id, time));
    }

    /** Adds the events' ids to the key's live set and stores them. */
    public static Task<Void> addEventMembers(final Collection<GroupEventParams> events, final String key, long gid) {
        Set<Long> ids = loadMemberIds(key);
        // loadMemberIds takes the lock itself; the adds take the same lock.
        synchronized (MemberCleanupHandler.class) {
            for (GroupEventParams event : events) {
                // An id already present keeps its old place in the order.
                ids.add(event.getEventId());
            }
        }
        return ConversationDao.transaction(new ConversationDao.TransactionTask<Void>() {
            @Override
            public Void execInTransaction(Transaction transaction) {
                for (GroupEventParams event : events) {
                    // CONFLICT_IGNORE keeps the first stored time of an id that is already there.
                    ConversationDao.insertWithOnConflict(TABLE, row(key, event.getEventId(), event.getCtime()), SQLiteDatabase.CONFLICT_IGNORE);
                }
                return null;
            }
        });
    }

    /** Keeps in the database only the ids still in the key's live set (after it was trimmed). */
    public static void cleanupMembers(final String key) {
        final Set<Long> kept;
        synchronized (MemberCleanupHandler.class) {
            Set<Long> ids = sets.get(key);
            // A snapshot is taken under the lock so the transaction doesn't read the set while it
            // changes. A key never loaded gives an empty snapshot, and all its rows are deleted.
            kept = ids == null ? new LinkedHashSet<Long>() : new LinkedHashSet<>(ids);
        }
        ConversationDao.transaction(new ConversationDao.TransactionTask<Void>() {
            @Override
            public Void execInTransaction(Transaction transaction) {
                // Times are renumbered in set order: three kept ids get 0, 1 and 2, so a reload
                // sorted by time gives the same oldest-first order.
                long time = 0;
                // Delete and re-insert run in one transaction, so the key's rows are never left
                // half rewritten.
                ConversationDao.delete(TABLE, "cache_key=?", new String[]{key});
                for (long id : kept) {
                    ConversationDao.insertWithOnConflict(TABLE, row(key, id, time++), SQLiteDatabase.CONFLICT_IGNORE);
                }
                return null;
            }
        });
    }
}
