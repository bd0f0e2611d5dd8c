/*
 * Keeps each group's name, description, avatar and integer settings in one row of table
 * group_info, keyed by group_id, through ConversationDao. Each method that touches the table calls
 * createTable first. loadGroup turns the row into a GroupInfoImpl and adds members from
 * GroupCache. updateGroup is the single write path, which updateGroupInfo and updateGroupConfigs
 * feed. The int getters read one column.
 */
package cn.zensaro.biz.message;

import android.content.ContentValues;
import android.database.Cursor;

import android.database.sqlite.SQLiteDatabase;
import cn.zensaro.biz.conversation2.GroupInfoImpl;

import java.util.Collection;

/** The groups' information and settings, one row per group in table group_info. */
public final class GroupConfigCache {
    private static final String TABLE = "group_info";
    private static final String ID = "group_id";

    private GroupConfigCache() {
    }

    /**
     * IF NOT EXISTS makes repeat calls harmless; a row inserted without them gets 0 for
     * no_disturb, blocked, flag and max_member_count.
     */
    private static void createTable() {
        ConversationDao.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (" + ID + " INTEGER PRIMARY KEY, name TEXT,"
                + " description TEXT, no_disturb INTEGER DEFAULT 0, blocked INTEGER DEFAULT 0, avatar TEXT,"
                + " flag INTEGER DEFAULT 0, max_member_count INTEGER DEFAULT 0)");
    }

    /** The group as stored, with its members, or null when it isn't. */
    public static GroupInfoImpl loadGroup(long gid) {
        createTable();
        Cursor cursor = ConversationDao.query(TABLE, null, ID + "=?", new String[]{String.valueOf(gid)}, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            GroupInfoImpl group = new GroupInfoImpl();
            group.setGroupID(gid);
            group.setGroupName(cursor.getString(cursor.getColumnIndex("name")));
            group.setGroupDescription(cursor.getString(cursor.getColumnIndex("description")));
            group.setNoDisturb(cursor.getInt(cursor.getColumnIndex("no_disturb")));
            group.setGroupBlocked(cursor.getInt(cursor.getColumnIndex("blocked")));
            group.setAvatarMediaID(cursor.getString(cursor.getColumnIndex("avatar")));
            group.setGroupFlag(cursor.getInt(cursor.getColumnIndex("flag")));
            group.setMaxMemberCount(cursor.getInt(cursor.getColumnIndex("max_member_count")));
            // Members are not stored in this table; they come from GroupCache.
            group.setMemberMap(GroupCache.getGroupMembers(gid));
            return group;
        } finally {
            // Runs on every exit, including the early null return and a throwing column getter.
            cursor.close();
        }
    }

    /** Writes the values into the group's row, making the row if there is none. */
    public static boolean updateGroup(long gid, ContentValues values) {
        createTable();
        String[] args = {String.valueOf(gid)};
        // A true result ends here; otherwise the row is inserted.
        if (ConversationDao.update(TABLE, values, ID + "=?", args)) {
            return true;
        }
        // A copy, so the caller's values don't gain the group_id key.
        ContentValues row = new ContentValues(values);
        row.put(ID, gid);
        // CONFLICT_IGNORE leaves an existing row untouched; if the insert adds nothing, as when a
        // row for the id appeared after the first update, the update is tried once more.
        return ConversationDao.insertWithOnConflict(TABLE, row, SQLiteDatabase.CONFLICT_IGNORE) > 0
                || ConversationDao.update(TABLE, values, ID + "=?", args);
    }

    public static boolean updateGroupInfo(GroupInfoImpl group, boolean updateName, boolean updateDesc) {
        ContentValues values = new ContentValues();
        if (updateName) {
            values.put("name", group.getGroupName());
        }
        if (updateDesc) {
            values.put("description", group.getGroupDescription());
        }
        // With neither flag set there is nothing to write, and true comes back without touching
        // the table.
        return values.size() == 0 || updateGroup(group.getGroupID(), values);
    }

    /** The int in the named column of the group's row; 0 when there is none. */
    public static int getIntValue(long gid, String column) {
        createTable();
        Cursor cursor = ConversationDao.query(TABLE, new String[]{column}, ID + "=?", new String[]{String.valueOf(gid)}, null, null);
        if (cursor == null) {
            return 0;
        }
        try {
            // Index 0, since only the requested column is selected; no row gives 0.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public static int getFlag(long gid, String column) {
        return getIntValue(gid, column);
    }

    public static int getGroupConfig(long gid, String column) {
        return getIntValue(gid, column);
    }

    /** Writes the values into the rows of the given groups. */
    public static void updateGroupConfigs(Collection<Long> gids, ContentValues values) {
        // Each group is written on its own, outside a transaction, and results are dropped.
        for (long gid : gids) {
            updateGroup(gid, values);
        }
    }
}
