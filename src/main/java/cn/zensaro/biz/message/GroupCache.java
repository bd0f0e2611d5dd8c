/*
 * Keeps group members in one SQLite table per group, whose name comes from getTableName, and reads
 * and writes those rows through ConversationDao. Almost every public method first calls hasMembers
 * on that table name and returns null, false or 0 when it reports nothing, so addMembers, which
 * creates the table, must run before the other methods can return data. setGroupOwner and
 * addMembers do their writes inside ConversationDao.runInTransaction. Reads go through private
 * cursor helpers that build GroupMember objects or uid sets and close the cursor, also when
 * parsing throws. All SQL fragments, column keys and log texts come from the shared strings table
 * filled in the static block.
 */
package cn.zensaro.biz.message;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.zensaro.log.Logger;
import cn.zensaro.data.db.Transaction;
import cn.zensaro.biz.database.schema.TableSchema;
import cn.zensaro.biz.conversation2.GroupMember;
import cn.zensaro.biz.util.CallbackUtils;
import cn.zensaro.biz.util.StringUtils;
import cn.jpush.im.android.api.exceptions.JMessageException;
import cn.jpush.im.android.api.model.GroupMemberInfo;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Every member is static, and the only shared state is the strings table.
 */
public final class GroupCache
{
    /**
     * The column keys here must match the ones readMember reads, because addMembers uses this row
     * both to insert and to update. keepSilence is stored as a boolean, and readMember reads it
     * back as an int that must equal 1.
     */
    public static ContentValues toValues(GroupMember member)
    {
        ContentValues values = new ContentValues();
        values.put(strings[3], member.getUid());
        values.put(strings[11], member.getFlag());
        values.put(strings[9], member.isKeepSilence());
        values.put(strings[2], member.getNickName());
        values.put(strings[10], member.getCTime());
        return values;
    }

    /**
     * Returns null when the client is not initialized, when the group table has nothing, or when
     * no row matches the uid; otherwise it returns the first matching row.
     */
    public static GroupMember getGroupMember(long groupId, long uid)
    {
        if (!CallbackUtils.checkClientInitialized(strings[6])) {
            return null;
        }
        String tableName = getTableName(groupId);
        if (!hasMembers(tableName)) {
            Logger.log(strings[1], strings[5]);
            return null;
        }
        // The table name is joined into the SQL as text, and only the uid is passed as a bound
        // argument.
        StringBuilder sb = new StringBuilder(strings[4]);
        sb.append(tableName);
        sb.append(strings[7]);
        Cursor cursor = ConversationDao.rawQuery(sb.toString(), new String[] { String.valueOf(uid) });
        return readFirstMember(groupId, cursor);
    }

    /**
     * A null result means the client is not initialized or the table has nothing, while an empty
     * map means the query gave no rows. Entries are keyed by uid in cursor order.
     */
    public static Map<Long, GroupMember> getGroupMembers(long groupId)
    {
        if (!CallbackUtils.checkClientInitialized(strings[13])) {
            return null;
        }
        String tableName = getTableName(groupId);

        if (!hasMembers(tableName)) {
            Logger.log(strings[1], strings[14]);
            return null;
        }
        Cursor cursor = ConversationDao.query(tableName, null, null, null, null, null);
        return parseMembers(groupId, cursor);
    }

    /**
     * A null cursor gives an empty map without a close. An empty cursor skips the loop and is
     * closed below. If a uid occurs twice, the later row replaces the value but keeps the first
     * position, because LinkedHashMap keeps its insertion order.
     */
    private static Map<Long, GroupMember> parseMembers(long groupId, Cursor cursor)
    {
        Map<Long, GroupMember> members = new LinkedHashMap<>();
        if ((cursor != null) && (cursor.getCount() > 0)) try {
            while (cursor.moveToNext())
            {
                GroupMember member = readMember(groupId, cursor);
                members.put(Long.valueOf(member.getUid()), member);
            }
        } catch (Throwable t) {
            cursor.close();
            throw t;
        } else if (cursor == null) {
            return members;
        }

        cursor.close();
        return members;
    }

    /**
     * Collects the uid column in row order, and LinkedHashSet drops repeated ids. Its null, empty
     * and exception handling is the same as in parseMembers.
     */
    private static Set<Long> parseMemberIds(Cursor cursor)
    {
        Set<Long> uids = new LinkedHashSet<>();
        if ((cursor != null) && (cursor.getCount() > 0)) try {
            while (cursor.moveToNext()) uids.add(Long.valueOf(cursor.getLong(cursor.getColumnIndex(strings[3]))));
        } catch (Throwable t) {
            cursor.close();
            throw t;
        } else if (cursor == null) {
            return uids;
        }

        cursor.close();
        return uids;
    }

    /**
     * In one transaction it promotes newOwnerUid to the owner type and then demotes oldOwnerUid to
     * the member type. For example, (g, 3, 7) marks row 7 as owner and row 3 as member. A null
     * transaction result becomes false.
     */
    public static boolean setGroupOwner(final long groupId, final long oldOwnerUid, final long newOwnerUid)
    {
        Boolean ret = (Boolean) ConversationDao.runInTransaction(new ConversationDao.TransactionTask()
        {
            // Inside this anonymous task, strings hides the outer table, so indexes in
            // execInTransaction refer to this four-entry table.
            private static final String[] strings;

            // Decodes the XOR-obfuscated string table.
            static {
                String[] strs = new String[4];
                for (int index = 0; index < strs.length; index++) {
                    char[] chars = "".toCharArray();
                    int pos = 0;
                    do {
                        int key;
                        switch (pos % 5) {
                            case 0: key = 44; break;
                            case 1: key = 31; break;
                            case 2: key = 2; break;
                            case 3: key = 44; break;
                            default: key = 122; break;
                        }
                        chars[pos] = (char) (chars[pos] ^ key);
                        pos++;
                    } while (pos < chars.length);
                    strs[index] = new String(chars).intern();
                }
                strings = strs;
            }

            @Override
            public final Object execInTransaction(Transaction transaction) throws JMessageException {
                String tableName = GroupCache.getTableName(groupId);
                boolean ret = false;
                if (GroupCache.hasMembers(tableName)) {
                    ContentValues values = new ContentValues();
                    values.put(strings[0], Integer.valueOf(GroupMemberInfo.Type.group_owner.getValue()));
                    ret = ConversationDao.update(tableName, values, strings[2], new String[] { String.valueOf(newOwnerUid) });

                    // Demotion runs only after the promotion reports success, and only for a
                    // positive old uid, so passing 0 just sets the new owner. The returned value
                    // is then the result of the second update.
                    if (ret && (oldOwnerUid > 0L)) {
                        values.clear();
                        values.put(strings[0], Integer.valueOf(GroupMemberInfo.Type.group_member.getValue()));
                        ret = ConversationDao.update(tableName, values, strings[2], new String[] { String.valueOf(oldOwnerUid) });
                    }

                    return ret;
                }
                // The table had nothing, so ret is still false here.
                Logger.d(strings[3], strings[1]);
                return ret;
            }
        });
        return ret == null ? false : ret.booleanValue();
    }

    /**
     * Unlike the getters, this does not check client initialization. It returns false when the
     * table has nothing, and otherwise the result of updating the nickname column for that uid.
     */
    public static boolean updateNickName(long groupId, long uid, String nickName)
    {
        String tableName = getTableName(groupId);
        if (!hasMembers(tableName)) {
            Logger.log(strings[1], strings[0]);
            return false;
        }

        ContentValues values = new ContentValues();
        values.put(strings[2], nickName);

        // The where clause is a single fragment with one placeholder, which is bound to the uid.
        String where = StringUtils.joinWithSpaces(new String[] { strings[3] });
        return ConversationDao.update(tableName, values, where, new String[] { String.valueOf(uid) });
    }

    /**
     * Package-private helper for addMembers. It selects one column for rows matching the uid and
     * reports true only when the cursor has at least one row. A null or empty cursor gives false.
     */
    static boolean memberExists(long uid, String tableName)
    {
        boolean exists = true;
        String[] columns = new String[1];
        columns[0] = strings[27];
        Cursor cursor = ConversationDao.query(tableName, columns, StringUtils.joinWithSpaces(new String[] { strings[3] }),
                new String[] { String.valueOf(uid) }, null, null);
        if ((cursor != null) && (cursor.getCount() > 0)) {
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
            exists = false;
        }
        return exists;
    }

    /**
     * Upserts each member: it inserts when memberExists reports no row and otherwise updates the
     * row by uid. A null collection yields null from the task and so false. Any failed write
     * throws JMessageException out of the task and ends the loop early.
     */
    public static boolean addMembers(final long groupId, final Collection<GroupMember> members)
    {
        Boolean ret = (Boolean) ConversationDao.runInTransaction(new ConversationDao.TransactionTask()
        {
            private static final String[] strings;

            // Decodes the XOR-obfuscated string table.
            static {
                String[] strs = new String[2];
                for (int index = 0; index < strs.length; index++) {
                    char[] chars = "".toCharArray();
                    int pos = 0;
                    do {
                        int key;
                        switch (pos % 5) {
                            case 0: key = 111; break;
                            case 1: key = 54; break;
                            case 2: key = 24; break;
                            case 3: key = 125; break;
                            default: key = 42; break;
                        }
                        chars[pos] = (char) (chars[pos] ^ key);
                        pos++;
                    } while (pos < chars.length);
                    strs[index] = new String(chars).intern();
                }
                strings = strs;
            }

            private Boolean doExecute() throws JMessageException {
                if (members == null) {
                    return null;
                }
                String tableName = GroupCache.getTableName(groupId);

                // The table is created only when there is something to write. An empty collection
                // on a group without a table returns true and creates nothing.
                if ((!GroupCache.hasMembers(tableName)) && (!members.isEmpty())) {
                    ConversationDao.execSQL(TableSchema.getCreateSql(tableName));
                }

                for (GroupMember member : members) {
                    ContentValues values = GroupCache.toValues(member);

                    if (!GroupCache.memberExists(member.getUid(), tableName))
                    {
                        // With CONFLICT_IGNORE, a row id of zero or less is treated as a failed
                        // insert rather than ignored.
                        long rowId = ConversationDao.insertWithOnConflict(tableName, values, SQLiteDatabase.CONFLICT_IGNORE);
                        if (rowId <= 0L) throw new JMessageException(strings[1]);
                        continue;
                    }

                    boolean updated = ConversationDao.update(tableName, values, StringUtils.joinWithSpaces(new String[] { strings[0] }), new String[] { String.valueOf(member.getUid()) });

                    if (!updated) throw new JMessageException(strings[1]);
                }

                // Reached only when every member was inserted or updated without an exception.
                return Boolean.valueOf(true);
            }

            @Override
            public final Object execInTransaction(Transaction transaction)
                    throws JMessageException
            {
                return doExecute();
            }
        });
        return ret == null ? false : ret.booleanValue();
    }

    /**
     * Applies the same values to every listed uid in one UPDATE. The where clause comes from
     * joinIds with no bound arguments. A null or empty uid collection returns false before the
     * initialization check runs.
     */
    public static boolean updateMembers(long groupId, Collection<Long> uids, ContentValues values)
    {
        if ((uids == null) || (uids.isEmpty())) {
            Logger.e(strings[1], strings[24]);
            return false;
        }
        if (!CallbackUtils.checkClientInitialized(strings[25])) {
            return false;
        }
        String tableName = getTableName(groupId);

        if (!hasMembers(tableName)) {
            Logger.log(strings[1], strings[23]);
            return false;
        }
        String where = StringUtils.joinIds(strings[3], uids);
        return ConversationDao.update(tableName, values, where, null);
    }

    /**
     * Reads the uid column of the first row. It returns 0 for a null cursor, an empty cursor or no
     * first row, so callers read 0 as not found.
     */
    private static long readFirstUserId(Cursor cursor)
    {
        long ret = 0L;
        if ((cursor != null) && (cursor.getCount() > 0)) try {
            if (cursor.moveToNext()) ret = cursor.getLong(cursor.getColumnIndex(strings[3]));
        } catch (Throwable t) {
            cursor.close();
            throw t;
        } else if (cursor == null) {
            return ret;
        }

        cursor.close();
        return ret;
    }

    /**
     * Reads the row the cursor is on and does not move it, so callers must call moveToNext first.
     * keepSilence is true only when the stored int is exactly 1.
     */
    private static GroupMember readMember(long groupId, Cursor cursor)
    {
        if (cursor == null) {
            return null;
        }
        long uid = cursor.getLong(cursor.getColumnIndex(strings[3]));
        long ts = cursor.getLong(cursor.getColumnIndex(strings[10]));
        GroupMember ret = new GroupMember(uid, ts);
        int flag = cursor.getInt(cursor.getColumnIndex(strings[11]));
        boolean keepSilence = cursor.getInt(cursor.getColumnIndex(strings[9])) == 1;
        String nickName = cursor.getString(cursor.getColumnIndex(strings[2]));
        ret.setFlag(flag);
        ret.setKeepSilence(keepSilence);
        ret.setNickname(nickName);
        ret.setGroupId(groupId);
        return ret;
    }

    /**
     * Uses the same query prefix as getOwnerId but without its suffix. A null result means the
     * client is not initialized or the table has nothing, and an empty set means no rows.
     */
    public static Set<Long> getMemberIds(long groupId)
    {
        if (!CallbackUtils.checkClientInitialized(strings[19])) {
            return null;
        }
        String tableName = getTableName(groupId);
        if (!hasMembers(tableName)) {
            Logger.log(strings[1], strings[21]);
            return null;
        }
        StringBuilder sb = new StringBuilder(strings[20]);
        sb.append(tableName);
        Cursor cursor = ConversationDao.rawQuery(sb.toString(), null);
        return parseMemberIds(cursor);
    }

    /**
     * Deletes the rows whose uid is in the given collection, using a joinIds where clause. It
     * returns false without a query when the table has nothing.
     */
    public static boolean removeMembers(long groupId, Collection<Long> uids)
    {
        String tableName = getTableName(groupId);
        if (hasMembers(tableName)) {
            String where = StringUtils.joinIds(strings[3], uids);
            return ConversationDao.delete(tableName, where, null);
        }
        Logger.d(strings[1], strings[22]);
        return false;
    }

    /**
     * Gate used by most methods: a null or empty name is false, and otherwise the result is true
     * only when the query on this table returns at least one row. A null cursor returns false
     * without a close.
     */
    public static boolean hasMembers(String tableName)
    {
        if (TextUtils.isEmpty(tableName)) {
            return false;
        }
        StringBuilder sb = new StringBuilder(strings[18]);
        sb.append(tableName);
        sb.append("");
        Cursor cursor = ConversationDao.rawQuery(sb.toString(), null);
        boolean found = false;
        if ((cursor != null) && (cursor.getCount() > 0)) {
            found = true;
        }
        else if (cursor == null) {
            return found;
        }

        cursor.close();
        return found;
    }

    /**
     * Looks up rows whose flag equals the owner type value and returns the uid of the first one.
     * It returns 0 when the client is not initialized, the table has nothing, or no owner row
     * exists.
     */
    public static long getOwnerId(long groupId)
    {
        if (!CallbackUtils.checkClientInitialized(strings[30])) {
            return 0L;
        }
        String tableName = getTableName(groupId);

        if (!hasMembers(tableName)) {
            Logger.log(strings[1], strings[28]);
            return 0L;
        }
        StringBuilder sb = new StringBuilder(strings[20]);
        sb.append(tableName);
        sb.append(strings[29]);
        Cursor cursor = ConversationDao.rawQuery(sb.toString(), new String[] { String.valueOf(GroupMemberInfo.Type.group_owner.getValue()) });

        return readFirstUserId(cursor);
    }

    /**
     * Returns the member on the first row, or null for a null or empty cursor, and closes the
     * cursor whether or not parsing throws.
     */
    private static GroupMember readFirstMember(long groupId, Cursor cursor)
    {
        GroupMember ret = null;
        if ((cursor != null) && (cursor.getCount() > 0)) try {
            if (cursor.moveToNext()) ret = readMember(groupId, cursor);
        } catch (Throwable t) {
            cursor.close();
            throw t;
        } else if (cursor == null) {
            return ret;
        }

        cursor.close();
        return ret;
    }

    /**
     * Removes every row but keeps the table, unlike dropTable, which removes the table itself.
     */
    public static boolean deleteMembers(long groupId)
    {
        String tableName = getTableName(groupId);
        if (hasMembers(tableName)) {
            return ConversationDao.delete(tableName, null, null);
        }
        Logger.d(strings[1], strings[12]);
        return false;
    }

    /**
     * True only when the first row's column at key index 15 is greater than zero. No table, a null
     * cursor or an empty result all give false.
     */
    public static boolean isBlocked(long groupId)
    {
        String tableName = getTableName(groupId);
        if (hasMembers(tableName))
        {
            StringBuilder sb = new StringBuilder(strings[17]);
            sb.append(tableName);

            Cursor cursor = ConversationDao.rawQuery(sb.toString(), null);

            if ((cursor != null) && (cursor.getCount() > 0))
            {
                boolean blocked = false;
                try {
                    if (cursor.moveToNext()) blocked = cursor.getInt(cursor.getColumnIndex(strings[15])) > 0;
                } catch (Throwable t) {
                    cursor.close();
                    throw t;
                }
                cursor.close();
                return blocked;
            } else if (cursor == null)
            {
                return false;
            }

            cursor.close();
        }

        return false;
    }

    /**
     * Every method finds its table through this name, the prefix followed by the decimal group id:
     * 42 gives the prefix plus "42", and -5 gives the prefix plus "-5". Changing the prefix would
     * leave existing tables unreachable.
     */
    public static String getTableName(long groupId)
    {
        return strings[26] + groupId;
    }

    /**
     * Runs the statement only when hasMembers reports something. A later addMembers call creates
     * the table again.
     */
    public static void dropTable(long groupId)
    {
        String tableName = getTableName(groupId);
        if (hasMembers(tableName)) ConversationDao.execSQL(strings[8] + tableName);
    }

    /**
     * Runs the isBlocked query with an extra suffix and is true only when that column equals 0.
     * Both methods return false when there is no table or no row, so they are not each other's
     * negation.
     */
    public static boolean isNotBlocked(long groupId)
    {
        String tableName = getTableName(groupId);
        if (hasMembers(tableName))
        {
            StringBuilder sb = new StringBuilder(strings[17]);
            sb.append(tableName);
            sb.append(strings[16]);
            String sql = sb.toString();
            Cursor cursor = ConversationDao.rawQuery(sql, null);

            if ((cursor != null) && (cursor.getCount() > 0))
            {
                boolean notBlocked = false;
                try {
                    if (cursor.moveToNext()) notBlocked = cursor.getInt(cursor.getColumnIndex(strings[15])) == 0;
                } catch (Throwable t) {
                    cursor.close();
                    throw t;
                }
                cursor.close();
                return notBlocked;
            } else if (cursor == null)
            {
                return false;
            }

            cursor.close();
        }
        return false;
    }

    /**
     * Table of SQL fragments, column keys and log texts used throughout the class, filled once by
     * the static block below.
     */
    private static final String[] strings;

    // Decodes the XOR-obfuscated string table.
    static {
        String[] strs = new String[31];
        for (int index = 0; index < strs.length; index++) {
            char[] chars = "".toCharArray();
            int pos = 0;
            do {
                int key;
                switch (pos % 5) {
                    case 0: key = 18; break;
                    case 1: key = 26; break;
                    case 2: key = 67; break;
                    case 3: key = 52; break;
                    default: key = 45; break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            } while (pos < chars.length);
            strs[index] = new String(chars).intern();
        }
        strings = strs;
    }
}
