/*
 * Reads and writes rows of the user table through ConversationDao and keeps in-memory conversation
 * state in step with successful writes. Lookups run a query and hand the cursor to a reader helper
 * that closes it and returns a default (0, empty string, null or empty list) when no row comes
 * back. Writes either update by id, update by user name plus app key, or insert. The sync variants
 * run inline, while the async ones chain Task continuations. Successful inserts and id-based
 * updates always pass their ContentValues to updateUserCache, and name-based updates do so when
 * the caller asks. Most public methods first check that the client is initialized and return a
 * default otherwise.
 */
package cn.zensaro.biz.message;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.zensaro.common.task.Continuation;
import cn.zensaro.common.task.Task;
import cn.zensaro.biz.BizContext;
import cn.zensaro.biz.conversation.ConversationManager;
import cn.zensaro.biz.conversation.UserInfoCache;
import cn.zensaro.biz.conversation2.UserInfo2;
import cn.zensaro.biz.util.CallbackUtils;
import cn.zensaro.biz.util.StringUtils;
import cn.zensaro.biz.util.UserIdUtils;
import cn.zensaro.data.db.Transaction;
import cn.zensaro.log.Logger;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.exceptions.JMessageException;
import cn.jpush.im.android.api.model.UserInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class UserTable {

	// ===== user table operations =====

	public static String getNotename(long uid) {
		// Returns the note-name column for the user id, or an empty string when no row matches.
		// Unlike most lookups here, it runs no client-initialized check.
		return queryString(UserTable.strings[0], new String[] { String.valueOf(uid) }, UserTable.strings[25]);
	}

	/**
	 * Same lookup as getNotename but returns the note-text column. That column and the note name
	 * are written only when toContentValues gets its last flag set.
	 */
	public static String getNoteText(long uid) {
		return queryString(UserTable.strings[0], new String[] { String.valueOf(uid) }, UserTable.strings[30]);
	}

	/**
	 * Returns {userName, appKey} from the first row for this id. Both entries stay null when no
	 * row matches, and the whole result is null when the client is not initialized.
	 */
	public static String[] getUserNameAndKey(long uid) {
		if (!CallbackUtils.checkClientInitialized(UserTable.strings[32]))
			return null;
		Cursor cursor = ConversationDao.query(UserTable.strings[1], new String[] {},
				StringUtils.joinWithSpaces(new String[] { UserTable.strings[0] }),
				new String[] { String.valueOf(uid) }, null, null);
		return readUserNameAndKey(cursor);
	}

	/**
	 * Looks up the id by user name alone on the caller's database handle rather than through
	 * ConversationDao. Any app key matches, and 0 means either not initialized or no row.
	 */
	public static long getUserIdByName(SQLiteDatabase db, String userName) {
		if (!CallbackUtils.checkClientInitialized(UserTable.strings[33]))
			return 0L;
		Cursor cursor = db.query(UserTable.strings[1], new String[] { UserTable.strings[0] },
				StringUtils.joinWithSpaces(new String[] { UserTable.strings[10] }), new String[] { userName }, null, null,
				null);
		// Empty or missing cursors are closed here and mapped to 0; the try/finally below closes
		// the cursor on the found path.
		if (cursor == null || cursor.getCount() <= 0) {
			if (cursor != null) {
				cursor.close();
			}
			return 0L;
		}
		long userId = 0L;
		try {
			if (cursor.moveToNext()) {
				userId = cursor.getLong(cursor
						.getColumnIndex(UserTable.strings[0]));
			}
		} finally {
			cursor.close();
		}
		return userId;
	}

	/**
	 * Returns the raw friend column value. readUser treats exactly 1 as a friend, and 0 is also
	 * returned when no row exists.
	 */
	public static int queryFriendFlag(long uid) {
		return queryInt(UserTable.strings[0], new String[] { String.valueOf(uid) }, UserTable.strings[15]);
	}

	/**
	 * Returns the no-disturb value as stored, or 0 when the row is missing, so a missing user
	 * reads the same as a stored 0.
	 */
	public static int queryNoDisturb(long uid) {
		return queryInt(UserTable.strings[0], new String[] { String.valueOf(uid) }, UserTable.strings[18]);
	}

	/**
	 * Returns the blacklist value as stored, or 0 for a missing row.
	 */
	public static int queryBlacklist(long uid) {
		return queryInt(UserTable.strings[0], new String[] { String.valueOf(uid) }, UserTable.strings[21]);
	}

	/**
	 * Fills the caller's map in place. The keys are the ids to load, and each matching row
	 * replaces the value under its id. Ids with no row keep whatever value the caller put there,
	 * and an empty key set produces no SQL and leaves the map unchanged.
	 */
	public static void loadUsers(Map<Long, UserInfo2> userIdToUser) {
		boolean initialized = CallbackUtils.checkClientInitialized(UserTable.strings[5]);
		if (!initialized)
			return;
		String sql = null;
		Set<Long> uids = userIdToUser.keySet();
		// Builds an id clause over the key set; an empty result means there is nothing to query.
		String joined = StringUtils.joinIds(UserTable.strings[0], uids);
		if (TextUtils.isEmpty(joined)) {
			Logger.debug(UserTable.strings[3], UserTable.strings[6]);
		} else {
			sql = UserTable.strings[7] + joined;
		}
		if (null == sql) {
			Logger.info(UserTable.strings[3], UserTable.strings[4]);
			return;
		}
		Cursor cursor = ConversationDao.rawQuery(sql, null);
		fillUserMap(cursor, userIdToUser);
	}

	/**
	 * Puts each row under the id read back from that row, not under a requested key, so the map is
	 * keyed consistently with the table.
	 */
	private static void fillUserMap(Cursor cursor, Map<Long, UserInfo2> userIdToUser) {
		if (cursor == null || cursor.getCount() <= 0) {
			if (cursor != null) {
				cursor.close();
			}
		} else {
			try {
				while (cursor.moveToNext()) {
					UserInfo2 user = readUser(cursor);
					long userId = user.getUserID();
					userIdToUser.put(Long.valueOf(userId), user);
				}
			} finally {
				cursor.close();
			}
		}
		userIdToUser.values();
	}

	/**
	 * Loops over every matching row and keeps the last one, so duplicate ids resolve to the final
	 * row in cursor order. Returns null when uninitialized or when nothing matches.
	 */
	public static UserInfo2 getUserById(long uid) {
		String where = StringUtils.joinWithSpaces(new String[] { UserTable.strings[0] });
		String[] args = { String.valueOf(uid) };
		boolean initialized = CallbackUtils.checkClientInitialized(UserTable.strings[8]);
		if (!initialized)
			return null;
		Cursor cursor = ConversationDao.query(UserTable.strings[1], null, where, args, null, null);
		UserInfo2 result = null;
		if (cursor == null || cursor.getCount() <= 0) {
			if (cursor != null) {
				cursor.close();
			}
			return result;
		}
		try {
			while (cursor.moveToNext()) {
				result = readUser(cursor);
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	/**
	 * Returns null when the client is not initialized but an empty list when no row passes the
	 * fixed selection, so callers must handle both.
	 */
	public static List<UserInfo> getUserList() {
		if (!CallbackUtils.checkClientInitialized(UserTable.strings[42]))
			return null;
		Cursor cursor = ConversationDao.query(UserTable.strings[1], null, UserTable.strings[41], null, null, null);
		return readUserList(cursor);
	}

	/**
	 * Matches on both user name and app key and returns the id from the first row only; 0 when
	 * uninitialized or absent.
	 */
	public static long getFirstUserId(String userName, String appKey) {
		boolean initialized = CallbackUtils.checkClientInitialized(UserTable.strings[31]);
		if (!initialized)
			return 0L;
		Cursor cursor = ConversationDao.query(UserTable.strings[1], new String[] {},
				StringUtils.joinWithSpaces(new String[] { UserTable.strings[10], UserTable.strings[12] }),
				new String[] { userName, appKey }, null, null);
		return readFirstUserId(cursor);
	}

	/**
	 * Applies the same values to every id in one UPDATE whose where clause lists the ids. Resolves
	 * false without touching the database for an uninitialized client or a null or empty
	 * collection.
	 */
	public static Task<Boolean> updateUsers(final Collection<Long> uids, final ContentValues values) {
		boolean initialized = CallbackUtils.checkClientInitialized(UserTable.strings[2]);
		if (!initialized || uids == null || uids.isEmpty()) {
			return Task.forResult(Boolean.FALSE);
		}
		String where = StringUtils.joinIds(UserTable.strings[0], uids);
		Task<Boolean> updateTask = ConversationDao.updateAsync(UserTable.strings[1], values, where, null);
		return updateTask.continueWith(new Continuation<Boolean, Boolean>() {
			@Override
			public Boolean then(Task<Boolean> resultTask) throws Exception {
				// The cache refresh runs only after the update succeeded. Ids with no cached
				// UserInfo2 are skipped because updateUserCache returns early on null. The uids
				// collection is iterated here, after the update finishes, not at the time
				// updateUsers was called.
				if (resultTask.getResult()) {
					Iterator<Long> iterator = uids.iterator();
					while (iterator.hasNext()) {
						long uid = iterator.next();
						UserInfo2 user = UserInfoCache.getInstance().getUser(uid);
						updateUserCache(user, values);
					}
				}
				return resultTask.getResult();
			}
		});
	}

	/**
	 * Upserts every user inside a single ConversationDao transaction. The four flags go straight
	 * to upsertUser for each one, so all users get the same column selection.
	 */
	public static Task<Void> saveUsers(final List<UserInfo2> users, final boolean updateCache, final boolean forceUpdate,
			final boolean flag3, final boolean flag4) {
		ConversationDao.TransactionTask<Void> transactionTask = new ConversationDao.TransactionTask<Void>() {
			// Log tag plus the start and end messages for the transaction body.
			private static final String[] strings;

			static {
				// decodes this task's obfuscated log strings
				String exception = "";
				int state = -1;
				String[] table = new String[3];
				int slot = 0;
				String param;
				decode:
				for (;;) {
					char[] chars = exception.toCharArray();
					int length = chars.length;
					int index = 0;
					do {
						char c = chars[index];
						int mod = index % 5;
						int key = (mod == 0 ? 119 : mod == 1 ? 68 : mod == 2 ? 58 : mod == 3 ? 117 : 10);
						chars[index] = (char) (c ^ key);
						index++;
					} while (length > index);
					param = new String(chars).intern();
					switch (state) {
						case 0: {
							table[slot] = param;
							exception = "";
							state = 1;
							slot = 2;
							break;
						}
						case 1: {
							table[slot] = param;
							break decode;
						}
						default:
							table[slot] = param;
							exception = "";
							state = 0;
							slot = 1;
					}
				}
				strings = table;
			}

			@Override
			public Void execInTransaction(Transaction transaction) throws JMessageException {
				Logger.debug(strings[0], strings[1]);
				Iterator<UserInfo2> iterator = users.iterator();
				while (iterator.hasNext()) {
					UserInfo2 user = iterator.next();
					// upsertUser's boolean result is ignored, so a row that is not written does
					// not stop the others or fail the task.
					UserTable.upsertUser(user, updateCache, forceUpdate, flag3, flag4);
				}
				Logger.debug(strings[0], strings[2]);
				return null;
			}
		};
		return ConversationDao.transaction(transactionTask);
	}

	/**
	 * Updates one row by id and, on success, pushes the values into the cached UserInfo2 for that
	 * id if one is cached. Resolves false when the client is not initialized.
	 */
	public static Task<Boolean> updateUser(final ContentValues values, final long uid) {
		boolean initialized = CallbackUtils.checkClientInitialized(UserTable.strings[2]);
		if (!initialized)
			return Task.forResult(Boolean.FALSE);
		Task<Boolean> updateTask = ConversationDao.updateAsync(UserTable.strings[1], values,
				StringUtils.joinWithSpaces(new String[] { UserTable.strings[0] }), new String[] { String.valueOf(uid) });
		return updateTask.continueWith(new Continuation<Boolean, Boolean>() {
			@Override
			public Boolean then(Task<Boolean> resultTask) throws Exception {
				boolean result = resultTask.getResult().booleanValue();
				if (result) {
					UserInfo2 user = UserInfoCache.getInstance().getUser(uid);
					updateUserCache(user, values);
				}
				return Boolean.valueOf(result);
			}
		});
	}

	/**
	 * Async save keyed by user name plus app key: an existence query decides between an update
	 * with every optional column and an insert. A null user resolves false at once.
	 */
	public static Task<Boolean> saveUser(final UserInfo2 user) {
		if (user == null) {
			Logger.warn(UserTable.strings[3], UserTable.strings[16]);
			return Task.forResult(Boolean.FALSE);
		}
		resolveGender(user);
		final String userName = user.getUserName();
		final String appKey = user.getAppKey();
		boolean initialized = CallbackUtils.checkClientInitialized(UserTable.strings[8]);
		Task<Boolean> queryTask;
		// When the client check fails, the existence result is false, so the continuation below
		// still hands the user to the insert path.
		if (!initialized) {
			queryTask = Task.forResult(Boolean.FALSE);
		} else {
			StringBuilder sb = new StringBuilder(UserTable.strings[11]);
			sb.append(StringUtils.joinWithSpaces(new String[] { UserTable.strings[10], UserTable.strings[12] }));
			queryTask = ConversationDao.rawQueryAsync(sb.toString(), new String[] { userName, appKey }).continueWith(
					new RawQueryContinuation());
		}
		// InsertUserCallback picks update or insert from the boolean existence result.
		return queryTask.onSuccessTask(new InsertUserCallback(user));
	}

	/**
	 * Synchronous save used by saveUsers. It runs the same name-plus-app-key existence check as
	 * saveUser, then either an update whose optional columns follow forceUpdate, flag3 and flag4,
	 * or an insert with all columns. Returns true only when a row was written.
	 */
	public static boolean upsertUser(UserInfo2 user, boolean updateCache, boolean forceUpdate, boolean flag3,
			boolean flag4) {
		if (user == null) {
			Logger.warn(UserTable.strings[3], UserTable.strings[9]);
			return false;
		}
		resolveGender(user);
		String userName = user.getUserName();
		String appKey = user.getAppKey();
		boolean initialized = CallbackUtils.checkClientInitialized(UserTable.strings[8]);
		boolean exists = false;
		if (!initialized) {
			exists = false;
		} else {
			StringBuilder sb = new StringBuilder(UserTable.strings[11]);
			sb.append(StringUtils.joinWithSpaces(new String[] { UserTable.strings[10], UserTable.strings[12] }));
			Cursor rawQuery = ConversationDao.rawQuery(sb.toString(), new String[] { userName, appKey });
			// hasPositiveRow closes the cursor and reads a count column, so exists is true only
			// when that count is above zero.
			exists = hasPositiveRow(rawQuery);
		}
		if (exists) {
			boolean result = false;
			boolean initializedUpdate = CallbackUtils.checkClientInitialized(UserTable.strings[2]);
			if (initializedUpdate && user != null) {
				// The flag order shifts by one here: forceUpdate gates the blacklist column, flag3
				// gates no-disturb, and flag4 gates the friend flag, note name and note text. For
				// example, upsertUser(user, true, true, false, false) writes the blacklist value
				// but keeps the stored no-disturb, friend and note values.
				ContentValues values = toContentValues(user, forceUpdate, flag3, flag4);
				result = ConversationDao.update(UserTable.strings[1], values,
						StringUtils.joinWithSpaces(new String[] { UserTable.strings[10], UserTable.strings[12] }),
						new String[] { user.getUserName(), user.getAppKey() });
				// With updateCache false, the row changes but conversation titles, target info and
				// the recorded id are left as they were.
				if (result && updateCache) {
					updateUserCache(user, values);
				}
			}
			return result;
		} else {
			// New rows always carry every optional column, whatever flags the caller passed.
			ContentValues values = toContentValues(user, true, true, true);
			// With CONFLICT_IGNORE a clashing insert does not throw. A non-positive id is reported
			// as false and the cache is left alone.
			long insertResultId = ConversationDao.insertWithOnConflict(UserTable.strings[1], values, SQLiteDatabase.CONFLICT_IGNORE);
			if (insertResultId > 0L) {
				updateUserCache(user, values);
			}
			return insertResultId > 0L;
		}
	}

	/**
	 * Async insert with every optional column; InsertResultCallback refreshes the cache only for a
	 * positive row id.
	 */
	private static Task<Boolean> insertUserAsync(UserInfo2 user) {
		ContentValues values = toContentValues(user, true, true, true);
		return ConversationDao.insertAsync(UserTable.strings[1], values).onSuccessTask(new InsertResultCallback(user, values));
	}

	/**
	 * Async counterpart of upsertUser's update branch, with the same flag-to-column mapping.
	 * Resolves false for an uninitialized client or a null user.
	 */
	private static Task<Boolean> updateUserAsync(UserInfo2 user, boolean updateCache, boolean forceUpdate,
			boolean flag3, boolean flag4) {
		if (CallbackUtils.checkClientInitialized(UserTable.strings[2]) && user != null) {
			ContentValues values = toContentValues(user, forceUpdate, flag3, flag4);
			return ConversationDao.updateAsync(UserTable.strings[1], values,
					StringUtils.joinWithSpaces(new String[] { UserTable.strings[10], UserTable.strings[12] }),
					new String[] { user.getUserName(), user.getAppKey() })
					.continueWith(new UpdateUserCallback(updateCache, user, values));
		}
		return Task.forResult(Boolean.FALSE);
	}

	// ===== private helpers =====

	private static void resolveGender(UserInfo2 user) {
		String genderStr = user.getGenderString();
		if (genderStr.equals("")) {
			user.setGender(UserInfo.Gender.unknown);
		} else if (genderStr.equals("")) {
			user.setGender(UserInfo.Gender.male);
		} else if (genderStr.equals("")) {
			user.setGender(UserInfo.Gender.female);
		}
	}

	/**
	 * Always writes the id, identity and profile columns. The three flags add, in order, the
	 * blacklist value, the no-disturb value, and the friend flag (stored as 1 or 0) together with
	 * note name and note text. Columns left out of the values are not touched by an UPDATE.
	 */
	static ContentValues toContentValues(UserInfo2 user, boolean includeNickname, boolean updateCache,
			boolean forceUpdate) {
		ContentValues values = new ContentValues();
		values.put(UserTable.strings[0], Long.valueOf(user.getUserID()));
		values.put(UserTable.strings[10], user.getUserName());
		values.put(UserTable.strings[29], user.getNickname());
		values.put(UserTable.strings[24], user.getSignature());
		values.put(UserTable.strings[26], user.getGenderString());
		values.put(UserTable.strings[22], user.getBirthday());
		values.put(UserTable.strings[23], user.getRegion());
		values.put(UserTable.strings[17], user.getAvatar());
		values.put(UserTable.strings[12], user.getAppKey());
		values.put(UserTable.strings[27], Integer.valueOf(user.getStar()));
		values.put(UserTable.strings[20], user.getAddress());
		values.put(UserTable.strings[28], Integer.valueOf(user.getmTime()));
		values.put(UserTable.strings[19], user.getExtra());
		if (includeNickname) {
			values.put(UserTable.strings[21], Integer.valueOf(user.getBlacklist()));
		}
		if (updateCache) {
			values.put(UserTable.strings[18], Integer.valueOf(user.getNoDisturb()));
		}
		if (forceUpdate) {
			values.put(UserTable.strings[15], Integer.valueOf(user.isFriend() ? 1 : 0));
			values.put(UserTable.strings[25], user.getNotename());
			values.put(UserTable.strings[30], user.getNoteText());
		}
		return values;
	}

	/**
	 * Mirrors written values into conversation state. For the title, a non-empty note name in
	 * values wins. Otherwise a non-empty nickname is used only if the stored note name is empty,
	 * and if the note-name key holds an empty value, the stored nickname is used when non-empty.
	 * With no note name and no nickname in values, the title is left alone.
	 */
	private static void updateUserCache(UserInfo2 user, ContentValues values) {
		if (user == null) {
			return;
		}
		String userName = user.getUserName();
		String appKey = user.getAppKey();
		long userId = user.getUserID();
		String nickname = values.getAsString(UserTable.strings[29]);
		String displayName = values.getAsString(UserTable.strings[25]);
		boolean changed = true;
		if (TextUtils.isEmpty(displayName)) {
			if (!TextUtils.isEmpty(nickname)) {
				// The stored note name is read after the write, so when values omitted it, this is
				// the earlier note. For example, values with nickname "Ann", no note name and a
				// stored note "Boss" set changed to false and keep the existing title.
				String existingNotename = queryString(UserTable.strings[0],
						new String[] { String.valueOf(userId) }, UserTable.strings[25]);
				if (TextUtils.isEmpty(existingNotename)) {
					displayName = nickname;
					Logger.debug(UserTable.strings[3], UserTable.strings[35]);
				} else {
					changed = false;
				}
			} else if (displayName != null) {
				String existingNickname = queryString(UserTable.strings[0],
						new String[] { String.valueOf(userId) }, UserTable.strings[29]);
				if (!TextUtils.isEmpty(existingNickname)) {
					displayName = existingNickname;
					Logger.debug(UserTable.strings[3], UserTable.strings[34]);
				} else {
					changed = false;
				}
			} else {
				changed = false;
			}
		} else {
			Logger.debug(UserTable.strings[3], UserTable.strings[36]);
		}
		if (changed) {
			Logger.debug(UserTable.strings[3], UserTable.strings[37] + displayName);
			ConversationManager.getInstance().updateTitle(ConversationType.single, userName, appKey, displayName);
		}
		// The avatar path is pushed only when the user object holds a local avatar file, not from
		// the values.
		if (user.getAvatarFile() != null) {
			String avatarPath = user.getAvatarFile().getAbsolutePath();
			Logger.debug(UserTable.strings[3], UserTable.strings[38] + user.getAvatarFile());
			ConversationManager.getInstance().updateAvatarPath(ConversationType.single, userName, appKey, avatarPath);
		}
		// Target info gets the full values on every call, whether or not the title changed.
		ConversationManager.getInstance().updateTargetInfo(userName, appKey, values);
		// Only writes that include the no-disturb column trigger BizContext.notifyChanged.
		if (values.containsKey(UserTable.strings[18])) {
			BizContext.notifyChanged();
		}
		// Records the name, app key and id mapping last, after the conversation updates.
		UserIdUtils.recordUserId(userName, appKey, userId);
	}

	/**
	 * The where clause is the given column plus a fixed suffix from the string table, bound to
	 * selectionArgs; readInt returns 0 for no row.
	 */
	private static int queryInt(String columnArg, String[] selectionArgs, String returnColumn) {
		Cursor cursor = ConversationDao.query(UserTable.strings[1], new String[] {},
				columnArg + UserTable.strings[13], selectionArgs, null, null);
		return readInt(cursor, returnColumn);
	}

	/**
	 * Reads a count column and keeps the value from the last row, returning false for a null or
	 * empty cursor. The cursor is closed on every path.
	 */
	private static boolean hasPositiveRow(Cursor cursor) {
		if (cursor == null || cursor.getCount() <= 0) {
			if (cursor != null) {
				cursor.close();
			}
			return false;
		}
		int countValue = 0;
		try {
			while (cursor.moveToNext()) {
				countValue = cursor.getInt(cursor.getColumnIndex(UserTable.strings[14]));
			}
		} finally {
			cursor.close();
		}
		return countValue > 0;
	}

	/**
	 * Returns the id from the first row only; 0 when the cursor is null or empty.
	 */
	private static long readFirstUserId(Cursor cursor) {
		long userId = 0L;
		if (cursor == null || cursor.getCount() <= 0) {
			if (cursor != null) {
				cursor.close();
			}
			return userId;
		}
		try {
			if (cursor.moveToNext()) {
				userId = cursor.getLong(cursor
						.getColumnIndex(UserTable.strings[0]));
			}
		} finally {
			cursor.close();
		}
		return userId;
	}

	/**
	 * Returns a fresh two-slot array whose slots stay null when there is no row or the columns
	 * hold NULL.
	 */
	private static String[] readUserNameAndKey(Cursor cursor) {
		String[] result = new String[2];
		if (cursor == null || cursor.getCount() <= 0) {
			if (cursor != null) {
				cursor.close();
			}
			return result;
		}
		try {
			if (cursor.moveToNext()) {
				result[0] = cursor
						.getString(cursor.getColumnIndex(UserTable.strings[10]));
				result[1] = cursor
						.getString(cursor.getColumnIndex(UserTable.strings[12]));
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	/**
	 * Same where-clause construction as queryInt. readString returns an empty string for no row,
	 * but Cursor.getString yields null when the row's column is NULL.
	 */
	private static String queryString(String columnArg, String[] selectionArgs, String returnColumn) {
		Cursor cursor = ConversationDao.query(UserTable.strings[1], new String[] {},
				columnArg + UserTable.strings[13], selectionArgs, null, null);
		return readString(cursor, returnColumn);
	}

	private static int readInt(Cursor cursor, String returnColumn) {
		if (cursor == null || cursor.getCount() <= 0) {
			if (cursor != null) {
				cursor.close();
			}
			return 0;
		}
		int result = 0;
		try {
			if (cursor.moveToNext()) {
				result = cursor.getInt(cursor.getColumnIndex(returnColumn));
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	private static String readString(Cursor cursor, String returnColumn) {
		if (cursor == null || cursor.getCount() <= 0) {
			if (cursor != null) {
				cursor.close();
			}
			return "";
		}
		String result = "";
		try {
			if (cursor.moveToNext()) {
				result = cursor.getString(cursor.getColumnIndex(returnColumn));
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	/**
	 * Collects every row into a new list and never returns null.
	 */
	private static List<UserInfo> readUserList(Cursor cursor) {
		List<UserInfo> result = new ArrayList<UserInfo>();
		if (cursor == null || cursor.getCount() <= 0) {
			if (cursor != null) {
				cursor.close();
			}
			return result;
		}
		try {
			while (cursor.moveToNext()) {
				result.add(readUser(cursor));
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	/**
	 * Builds a UserInfo2 from the current cursor row without moving the cursor; the friend column
	 * counts only when it equals 1.
	 */
	private static UserInfo2 readUser(Cursor cursor) {
		if (cursor == null) {
			return null;
		}
		UserInfo2 user = new UserInfo2();
		user.setUserID(cursor.getLong(cursor.getColumnIndex(UserTable.strings[0])));
		user.setUserName(cursor.getString(cursor.getColumnIndex(UserTable.strings[10])));
		user.setNickname(cursor.getString(cursor.getColumnIndex(UserTable.strings[29])));
		user.setNotename(cursor.getString(cursor.getColumnIndex(UserTable.strings[25])));
		user.setNoteText(cursor.getString(cursor.getColumnIndex(UserTable.strings[30])));
		user.setSignature(cursor.getString(cursor.getColumnIndex(UserTable.strings[24])));
		user.setBirthday(cursor.getString(cursor.getColumnIndex(UserTable.strings[22])));
		user.setRegion(cursor.getString(cursor.getColumnIndex(UserTable.strings[23])));
		user.setAddress(cursor.getString(cursor.getColumnIndex(UserTable.strings[20])));
		user.setStar(cursor.getInt(cursor.getColumnIndex(UserTable.strings[27])));
		user.setBlacklist(cursor.getInt(cursor.getColumnIndex(UserTable.strings[21])));
		user.setNoDisturb(cursor.getInt(cursor.getColumnIndex(UserTable.strings[18])));
		String genderStr = cursor.getString(cursor.getColumnIndex(UserTable.strings[26]));
		int fieldIndex15 = cursor.getInt(cursor.getColumnIndex(UserTable.strings[15]));
		boolean isFriend = fieldIndex15 == 1;
		user.setFriend(isFriend);
		user.setExtra(cursor.getString(cursor.getColumnIndex(UserTable.strings[19])));
		user.setGenderString(genderStr);
		resolveGender(user);
		user.setAvatar(cursor.getString(cursor.getColumnIndex(UserTable.strings[17])));
		user.setmTime(cursor.getInt(cursor.getColumnIndex(UserTable.strings[28])));
		String appKey = cursor.getString(cursor.getColumnIndex(UserTable.strings[12]));
		if (TextUtils.isEmpty(appKey)) {
			// rows stored without an app key get the current one
			user.setAppKey(JCoreInterface.getAppKey());
			// Besides fixing the returned object, the current app key is written back to every row
			// with this user name. That write happens while the caller is still iterating its
			// cursor. An uninitialized client gets the user back with the key set but nothing
			// written.
			String userName = user.getUserName();
			boolean initialized = CallbackUtils.checkClientInitialized(UserTable.strings[39]);
			if (!initialized)
				return user;
			if (userName == null) {
				Logger.error(UserTable.strings[3], UserTable.strings[40]);
				Task.forResult(Boolean.FALSE);
			} else {
				ContentValues values = new ContentValues();
				values.put(UserTable.strings[12], JCoreInterface.getAppKey());
				ConversationDao.update(UserTable.strings[1], values,
						StringUtils.joinWithSpaces(new String[] { UserTable.strings[10] }), new String[] { userName });
			}
		} else {
			user.setAppKey(appKey);
		}
		return user;
	}

	// ===== inner classes =====

	private static class InsertUserCallback implements Continuation<Boolean, Task<Boolean>> {
		/**
		 * The user handed to update or insert once the existence query resolves.
		 */
		private UserInfo2 newUser;

		public InsertUserCallback(UserInfo2 info) {
			this.newUser = info;
		}

		@Override
		public Task<Boolean> then(Task<Boolean> existsTask) throws Exception {
			if (existsTask.getResult()) {
				return updateUserAsync(newUser, true, true, true, true);
			}
			return insertUserAsync(newUser);
		}
	}

	private static class InsertResultCallback implements Continuation<Long, Task<Boolean>> {
		private final UserInfo2 user;
		private final ContentValues values;

		InsertResultCallback(UserInfo2 user, ContentValues values) {
			this.user = user;
			this.values = values;
		}

		@Override
		public Task<Boolean> then(Task<Long> insertTask) throws Exception {
			// A row id above zero counts as inserted.
			boolean inserted = insertTask.getResult() > 0L;
			if (inserted) {
				updateUserCache(user, values);
			}
			return Task.forResult(Boolean.valueOf(inserted));
		}
	}

	private static class RawQueryContinuation implements Continuation<Cursor, Boolean> {
		@Override
		public Boolean then(Task<Cursor> queryTask) throws Exception {
			// Turns the async existence query's cursor into a boolean via hasPositiveRow, which
			// also closes it.
			return hasPositiveRow(queryTask.getResult());
		}
	}

	private static class UpdateUserCallback implements Continuation<Boolean, Boolean> {
		private final boolean updateCache;
		private final UserInfo2 user;
		private final ContentValues values;

		UpdateUserCallback(boolean updateCache, UserInfo2 user, ContentValues values) {
			this.updateCache = updateCache;
			this.user = user;
			this.values = values;
		}

		@Override
		public Boolean then(Task<Boolean> updateTask) throws Exception {
			// Refreshes the cache only when the update reported success and the caller asked for
			// it.
			boolean result = updateTask.getResult();
			if (result && updateCache) {
				updateUserCache(user, values);
			}
			return result;
		}
	}

	/**
	 * Table name, column names, SQL fragments, log tag and log messages, used by position
	 * throughout the class. The static block below fills it once, when the class initializes.
	 */
	static final String[] strings;
	static {
		// decodes the obfuscated string table
		String exception = "";

		int state = -1;
		String[] table = new String[43];
		int slot = 0;
		String param;
		decode:
		for (;;) {
			char[] chars = exception.toCharArray();
			int length = chars.length;
			int index = 0;
			do {
				char c = chars[index];
				int mod = index % 5;
				int key = (mod == 0 ? 67 : mod == 1 ? 1 : mod == 2 ? 64 : mod == 3 ? 21 : 55);
				chars[index] = (char) (c ^ key);
				index++;
			} while (length > index);
			param = new String(chars).intern();
			switch (state) {
				case 0: {
					table[slot] = param;
					exception = "";
					state = 1;
					slot = 2;
					break;
				}
				case 1: {
					table[slot] = param;
					exception = "";
					state = 2;
					slot = 3;
					break;
				}
				case 2: {
					table[slot] = param;
					exception = "";
					state = 3;
					slot = 4;
					break;
				}
				case 3: {
					table[slot] = param;
					exception = "";
					state = 4;
					slot = 5;
					break;
				}
				case 4: {
					table[slot] = param;
					exception = "";
					state = 5;
					slot = 6;
					break;
				}
				case 5: {
					table[slot] = param;
					exception = "";
					state = 6;
					slot = 7;
					break;
				}
				case 6: {
					table[slot] = param;
					exception = "";
					state = 7;
					slot = 8;
					break;
				}
				case 7: {
					table[slot] = param;
					exception = "";
					state = 8;
					slot = 9;
					break;
				}
				case 8: {
					table[slot] = param;
					exception = "";
					state = 9;
					slot = 10;
					break;
				}
				case 9: {
					table[slot] = param;
					exception = "";
					state = 10;
					slot = 11;
					break;
				}
				case 10: {
					table[slot] = param;
					exception = "";
					state = 11;
					slot = 12;
					break;
				}
				case 11: {
					table[slot] = param;
					exception = "";
					state = 12;
					slot = 13;
					break;
				}
				case 12: {
					table[slot] = param;
					exception = "";
					state = 13;
					slot = 14;
					break;
				}
				case 13: {
					table[slot] = param;
					exception = "";
					state = 14;
					slot = 15;
					break;
				}
				case 14: {
					table[slot] = param;
					exception = "";
					state = 15;
					slot = 16;
					break;
				}
				case 15: {
					table[slot] = param;
					exception = "";
					state = 16;
					slot = 17;
					break;
				}
				case 16: {
					table[slot] = param;
					exception = "";
					state = 17;
					slot = 18;
					break;
				}
				case 17: {
					table[slot] = param;
					exception = "";
					state = 18;
					slot = 19;
					break;
				}
				case 18: {
					table[slot] = param;
					exception = "";
					state = 19;
					slot = 20;
					break;
				}
				case 19: {
					table[slot] = param;
					exception = "";
					state = 20;
					slot = 21;
					break;
				}
				case 20: {
					table[slot] = param;
					exception = "";
					state = 21;
					slot = 22;
					break;
				}
				case 21: {
					table[slot] = param;
					exception = "";
					state = 22;
					slot = 23;
					break;
				}
				case 22: {
					table[slot] = param;
					exception = "";
					state = 23;
					slot = 24;
					break;
				}
				case 23: {
					table[slot] = param;
					exception = "";
					state = 24;
					slot = 25;
					break;
				}
				case 24: {
					table[slot] = param;
					exception = "";
					state = 25;
					slot = 26;
					break;
				}
				case 25: {
					table[slot] = param;
					exception = "";
					state = 26;
					slot = 27;
					break;
				}
				case 26: {
					table[slot] = param;
					exception = "";
					state = 27;
					slot = 28;
					break;
				}
				case 27: {
					table[slot] = param;
					exception = "";
					state = 28;
					slot = 29;
					break;
				}
				case 28: {
					table[slot] = param;
					exception = "";
					state = 29;
					slot = 30;
					break;
				}
				case 29: {
					table[slot] = param;
					exception = "";
					state = 30;
					slot = 31;
					break;
				}
				case 30: {
					table[slot] = param;
					exception = "";
					state = 31;
					slot = 32;
					break;
				}
				case 31: {
					table[slot] = param;
					exception = "";
					state = 32;
					slot = 33;
					break;
				}
				case 32: {
					table[slot] = param;
					exception = "";
					state = 33;
					slot = 34;
					break;
				}
				case 33: {
					table[slot] = param;
					exception = "";
					state = 34;
					slot = 35;
					break;
				}
				case 34: {
					table[slot] = param;
					exception = "";
					state = 35;
					slot = 36;
					break;
				}
				case 35: {
					table[slot] = param;
					exception = "";
					state = 36;
					slot = 37;
					break;
				}
				case 36: {
					table[slot] = param;
					exception = "";
					state = 37;
					slot = 38;
					break;
				}
				case 37: {
					table[slot] = param;
					exception = "";
					state = 38;
					slot = 39;
					break;
				}
				case 38: {
					table[slot] = param;
					exception = "";
					state = 39;
					slot = 40;
					break;
				}
				case 39: {
					table[slot] = param;
					exception = "";
					state = 40;
					slot = 41;
					break;
				}
				case 40: {
					table[slot] = param;
					exception = "";
					state = 41;
					slot = 42;
					break;
				}
				case 41: {
					table[slot] = param;
					break decode;
				}
				default:
					table[slot] = param;
					exception = "";
					state = 0;
					slot = 1;
			}
		}
		strings = table;
	}
}
