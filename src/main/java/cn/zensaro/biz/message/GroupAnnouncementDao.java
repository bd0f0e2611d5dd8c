/*
 * Stores group announcements and per-group settings through ConversationDao. Each public method
 * runs createTables, directly or through another method, before it reads or writes. Announcements
 * are keyed by group id and announcement id and written with CONFLICT_REPLACE, so saving one again
 * overwrites it. Settings keep one row per group, whose JSON is read, merged and written back
 * whole. Queries rebuild GroupAnnouncementInfo objects in pinned-first order.
 */
package cn.zensaro.biz.message;

import android.content.ContentValues;
import android.database.Cursor;

import android.database.sqlite.SQLiteDatabase;
import cn.zensaro.biz.conversation2.GroupAnnouncementInfo;
import cn.zensaro.data.db.Transaction;
import cn.jpush.im.android.api.model.GroupAnnouncement;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The groups' announcements (table group_announcement) and their per-group settings (table
 * group_setting: the group's type and its settings as JSON).
 */
public final class GroupAnnouncementDao {
    private static final String ANNOUNCEMENTS = "group_announcement";
    private static final String SETTINGS = "group_setting";

    private GroupAnnouncementDao() {
    }

    /**
     * IF NOT EXISTS makes repeat calls harmless, so the tables can be ensured before every
     * operation; a failure is only logged, by execSQL.
     */
    private static void createTables() {
        ConversationDao.execSQL("CREATE TABLE IF NOT EXISTS " + ANNOUNCEMENTS + " (group_id INTEGER, announce_id INTEGER,"
                + " text TEXT, publisher INTEGER, ctime INTEGER, is_top INTEGER, top_time INTEGER,"
                + " PRIMARY KEY (group_id, announce_id))");
        ConversationDao.execSQL("CREATE TABLE IF NOT EXISTS " + SETTINGS + " (group_id INTEGER PRIMARY KEY, type INTEGER, settings TEXT)");
    }

    /**
     * The group id as the single bound argument for the group_id=? clauses.
     */
    private static String[] args(long gid) {
        return new String[]{String.valueOf(gid)};
    }

    public static void saveGroupType(long gid, int type) {
        // An empty ContentValues leaves the stored settings JSON unchanged and only rewrites the
        // type.
        updateGroupSettings(gid, type, new ContentValues());
    }

    /** Saves the group's type and merges the values into its settings. */
    public static synchronized void updateGroupSettings(long gid, int type, ContentValues values) {
        // The method is synchronized so that two merges cannot interleave the read and the replace
        // and lose a key.
        createTables();
        JSONObject settings = new JSONObject();
        Cursor cursor = ConversationDao.query(SETTINGS, new String[]{"settings"}, "group_id=?", args(gid), null, null);
        try {
            // A missing row, a failed query or a NULL column all start from an empty JSON object.
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                settings = new JSONObject(cursor.getString(0));
            }
            for (String key : values.keySet()) {
                // New values overwrite stored keys: stored {"a":1} merged with a=2 and b=3 gives
                // {"a":2,"b":3}.
                settings.put(key, values.get(key));
            }
        } catch (JSONException e) {
            // A stored settings string that is not valid JSON becomes an unchecked exception;
            // finally still closes the cursor.
            throw new IllegalStateException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        ContentValues row = new ContentValues();
        row.put("group_id", gid);
        row.put("type", type);
        row.put("settings", settings.toString());
        // CONFLICT_REPLACE on the group_id primary key replaces the whole row, which is why the
        // type and the merged JSON are written together.
        ConversationDao.insertWithOnConflict(SETTINGS, row, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Whether the group has stored announcements. */
    public static boolean exists(long gid) {
        createTables();
        // A limit of "1" suffices, since one row answers the question.
        Cursor cursor = ConversationDao.query(ANNOUNCEMENTS, new String[]{"announce_id"}, "group_id=?", args(gid), null, "1");
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /** Deletes the group's announcements; whether there were any. */
    public static boolean delete(long gid) {
        createTables();
        return ConversationDao.delete(ANNOUNCEMENTS, "group_id=?", args(gid));
    }

    public static boolean saveGroupInfo(GroupAnnouncementInfo announcement) {
        createTables();
        // The insert returns the row id or -1, so a value above 0 means the row was stored.
        return ConversationDao.insertWithOnConflict(ANNOUNCEMENTS, toValues(announcement), SQLiteDatabase.CONFLICT_REPLACE) > 0;
    }

    public static boolean saveAnnouncements(final Collection<? extends GroupAnnouncement> announcements) {
        createTables();
        // All inserts share one transaction. The first failed insert stops the loop with false,
        // and because no exception is thrown, the rows inserted before it are still committed.
        Boolean saved = ConversationDao.runInTransaction(new ConversationDao.TransactionTask<Boolean>() {
            @Override
            public Boolean execInTransaction(Transaction transaction) {
                for (GroupAnnouncement announcement : announcements) {
                    if (ConversationDao.insertWithOnConflict(ANNOUNCEMENTS, toValues(announcement), SQLiteDatabase.CONFLICT_REPLACE) <= 0) {
                        return false;
                    }
                }
                return true;
            }
        });
        // A null result from a failed transaction counts as false; an empty collection gives true.
        return Boolean.TRUE.equals(saved);
    }

    private static ContentValues toValues(GroupAnnouncement announcement) {
        ContentValues values = new ContentValues();
        values.put("group_id", announcement.getGroupID());
        values.put("announce_id", announcement.getAnnounceID());
        values.put("text", announcement.getText());
        // Only a GroupAnnouncementInfo carries a publisher; for other announcement types the
        // column stays NULL.
        if (announcement instanceof GroupAnnouncementInfo) {
            values.put("publisher", ((GroupAnnouncementInfo) announcement).getPublisherId());
        }
        values.put("ctime", announcement.getCtime());
        // is_top is derived from top_time: a top time of 0 gives 0, and 5 gives 1.
        values.put("is_top", announcement.getTopTime() > 0 ? 1 : 0);
        values.put("top_time", announcement.getTopTime());
        return values;
    }

    /** Adds the group's announcements to the list, the pinned ones first, then the newest first. */
    public static List<GroupAnnouncementInfo> queryGroupInfos(List<GroupAnnouncementInfo> list, long gid) {
        createTables();
        // Pinned announcements come before unpinned ones. Within each group, rows sort by latest
        // pin time, then by newest creation time.
        Cursor cursor = ConversationDao.query(ANNOUNCEMENTS, null, "group_id=?", args(gid), "is_top DESC, top_time DESC, ctime DESC", null);
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                // Columns are looked up by name, so the order of columns in the table does not
                // matter; announce_id is read as an int.
                GroupAnnouncementInfo announcement = new GroupAnnouncementInfo(gid,
                        cursor.getInt(cursor.getColumnIndex("announce_id")), cursor.getString(cursor.getColumnIndex("text")),
                        cursor.getLong(cursor.getColumnIndex("publisher")), cursor.getLong(cursor.getColumnIndex("ctime")));
                announcement.setTop(cursor.getInt(cursor.getColumnIndex("is_top")) != 0);
                announcement.setTopTime(cursor.getLong(cursor.getColumnIndex("top_time")));
                list.add(announcement);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public static List<GroupAnnouncement> queryAnnouncements(List<GroupAnnouncement> list, long gid) {
        // Reuses the typed query and appends its results to the caller's list, which is returned.
        list.addAll(queryGroupInfos(new ArrayList<GroupAnnouncementInfo>(), gid));
        return list;
    }
}
