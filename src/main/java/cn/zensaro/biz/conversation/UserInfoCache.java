/*
 * Keeps an in-memory LRU of UserInfo2 records, keyed by numeric user ID, in front of the UserTable
 * database layer, and is reached through one lazily created shared instance. Reads check the cache
 * first, fall back to UserTable, and cache whatever the table returns. Writes go to the database
 * first and then patch the cached object if one is present; they never add users that were not
 * cached. Bulk resets and note clears update the table through ConversationDao and then walk every
 * cached entry. Column, table and clause names come from a static string table that is filled when
 * the class initializes.
 */
package cn.zensaro.biz.conversation;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import cn.zensaro.biz.conversation2.UserInfo2;
import cn.zensaro.biz.httptask.task.JsonModels;
import cn.zensaro.biz.message.ConversationDao;
import cn.zensaro.biz.message.UserTable;
import cn.zensaro.biz.util.UserIdUtils;
import cn.zensaro.broadcast.JsonUtil;
import cn.zensaro.log.Logger;
import cn.zensaro.common.cache.Cache2;
import cn.zensaro.common.cache.impl.LruCache;
import cn.zensaro.data.db.Transaction;
import cn.jpush.im.android.api.exceptions.JMessageException;
import cn.jpush.im.android.api.model.UserInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class UserInfoCache {
	/**
	 * Callers receive the same objects that are stored here, so the update methods below change
	 * objects that callers may already hold.
	 */
	private Cache2<Long, UserInfo2> cache = new LruCache<Long, UserInfo2>();

	/**
	 * Created on first call to getInstance and kept for the life of the class.
	 */
	private static UserInfoCache instance = null;
	/**
	 * Each index is passed as a column name, table name or where clause to UserTable and
	 * ConversationDao; the static initializer at the end of the class assigns it once.
	 */
	private static final String[] strings;

	/**
	 * Private so that the single instance can only be obtained through getInstance.
	 */
	private UserInfoCache() {}

	/**
	 * A null user stores nothing and returns false; otherwise any entry already held under the
	 * same ID is overwritten.
	 */
	private boolean cacheUser(UserInfo2 user) {
		if (user != null) {
			cache.put(user.getUserID(), user);
			return true;
		}
		return false;
	}

	/**
	 * Callers treat a null result as a miss and go to UserTable.
	 */
	private UserInfo2 getCachedUser(long id) {
		return cache.get(id);
	}

	/**
	 * Derives the ID from the app key and username through UserIdUtils, then does the same lookup
	 * as getUser. A user found in neither place yields null and nothing is cached, so later
	 * lookups for it reach the database again.
	 */
	public final UserInfo2 getUserByAppKey(String appKey, String username) {
		long id = UserIdUtils.getUserId(appKey, username);
		UserInfo2 u = getCachedUser(id);
		if (u == null) {
			u = UserTable.getUserById(id);
			if (u != null) {
				cacheUser(u);
			}
		}
		return u;
	}

	public final UserInfo2 getUser(long id) {
		UserInfo2 u = getCachedUser(id);
		if (u == null) {
			u = UserTable.getUserById(id);
			if (u != null) {
				cacheUser(u);
			}
		}
		return u;
	}

	/**
	 * Skips entries with a null key or value, so IDs that UserTable.loadUsers could not fill stay
	 * uncached; always returns true.
	 */
	private boolean cacheUsers(Map<Long, UserInfo2> users) {
		for (Map.Entry<Long, UserInfo2> en : users.entrySet()) {
			if ((en.getKey() != null) && (en.getValue() != null)) {
				cache.put(en.getKey(), en.getValue());
			}
		}
		return true;
	}

	/**
	 * Result order follows the order in which ids is iterated, because the LinkedHashMap keeps
	 * first insertion order; duplicate IDs collapse to one entry and unknown users are dropped.
	 * Example: ids [5, 7, 5] with 5 cached and 7 absent from the table gives idMap {5: u5, 7:
	 * null} and foreignIds {7: null}; loadUsers leaves 7 null, so the result is [u5]. A null
	 * collection returns null, and an empty one returns an empty list.
	 */
	public final List<UserInfo2> getUsers(Collection<Long> ids) {
		if (ids != null) {
			Map<Long, UserInfo2> idMap = new LinkedHashMap<Long, UserInfo2>();
			// Holds each cache miss with a null placeholder; the map is passed to
			// UserTable.loadUsers and read back afterwards, and its values are then cached and
			// merged.
			Map<Long, UserInfo2> foreignIds = new HashMap<Long, UserInfo2>();
			List<UserInfo2> users = new ArrayList<UserInfo2>();
			for (long id : ids) {
				UserInfo2 u = getCachedUser(id);
				idMap.put(id, u);
				if (u == null) {
					foreignIds.put(id, null);
				}
			}
			if (foreignIds.size() > 0) {
				UserTable.loadUsers(foreignIds);
				cacheUsers(foreignIds);
				// Replacing the value for a key that is already present keeps that key's position
				// in the LinkedHashMap, so order is preserved.
				idMap.putAll(foreignIds);
			}
			users.addAll(idMap.values());
			// Removes every null entry, which covers IDs that were missing both from the cache and
			// from the table.
			users.removeAll(Collections.singleton(null));
			return users;
		}
		return null;
	}

	/**
	 * Writes the type into the column named by strings[2], then patches the cached copy; returns
	 * true whatever UserTable.updateUser did.
	 */
	public final boolean updateUserType(long id, int type) {
		ContentValues cv = new ContentValues();
		cv.put(strings[2], type);
		UserTable.updateUser(cv, id);
		UserInfo2 userInfo = getCachedUser(id);
		if (userInfo != null) {
			userInfo.setUserType(type);
		}
		return true;
	}

	/**
	 * The extras value is stored as JSON and every other value through String.valueOf, so a null
	 * value is stored as the text "null". On the cached copy, gender must be an Integer and the
	 * other listed fields Strings (extras a Map), or the casts throw after the database write has
	 * already happened. Keys outside the listed fields reach the table but not the cached object.
	 */
	public final void updateUserInfo(long id, final Map<String, Object> fields) {
		ContentValues cv = new ContentValues();
		for (Map.Entry<String, Object> en : fields.entrySet()) {
			// Keys are matched against the text form of the UserInfo.Field constants.
			if (UserInfo.Field.extras.toString().equals(en.getKey())) {
				String s = JsonUtil.toJson(en.getValue());
				cv.put(en.getKey(), s);
			} else {
				cv.put(en.getKey(), String.valueOf(en.getValue()));
			}
		}
		UserTable.updateUser(cv, id);
		UserInfo2 userInfo = getCachedUser(id);
		if (userInfo != null) {
			if (fields.containsKey(UserInfo.Field.address.toString())) {
				userInfo.setAddress((String) fields.get(UserInfo.Field.address.toString()));
			}
			if (fields.containsKey(UserInfo.Field.birthday.toString())) {
				userInfo.setBirthday((String) fields.get(UserInfo.Field.birthday.toString()));
			}
			if (fields.containsKey(UserInfo.Field.gender.toString())) {
				userInfo.setGender(UserInfo.Gender.get((Integer) fields.get(UserInfo.Field.gender.toString())));
			}
			if (fields.containsKey(UserInfo.Field.region.toString())) {
				userInfo.setRegion((String) fields.get(UserInfo.Field.region.toString()));
			}
			if (fields.containsKey(UserInfo.Field.nickname.toString())) {
				userInfo.setNickname((String) fields.get(UserInfo.Field.nickname.toString()));
			}
			if (fields.containsKey(UserInfo.Field.signature.toString())) {
				userInfo.setSignature((String) fields.get(UserInfo.Field.signature.toString()));
			}
			if (fields.containsKey(UserInfo.Field.extras.toString())) {
				userInfo.setUserExtras((Map<String, String>) fields.get(UserInfo.Field.extras.toString()));
			}
		}
	}

	/**
	 * Stores 1 or 0 in the column named by strings[4]; updateFlagForUsers and resetFlag write the
	 * same column.
	 */
	public final boolean updateFlag(long id, boolean flag) {
		ContentValues cv = new ContentValues();
		cv.put(strings[4], flag ? 1 : 0);
		UserTable.updateUser(cv, id);
		UserInfo2 userInfo = getCachedUser(id);
		if (userInfo != null) {
			userInfo.setFlag(flag ? 1 : 0);
		}
		return true;
	}

	/**
	 * Writes the column named by strings[1], the same column that updateFriendFlags and resetFlagB
	 * write.
	 */
	public final boolean updateFriendFlag(long id, boolean flag) {
		ContentValues cv = new ContentValues();
		cv.put(strings[1], flag ? 1 : 0);
		UserTable.updateUser(cv, id);
		UserInfo2 userInfo = getCachedUser(id);
		if (userInfo != null) {
			userInfo.setFriendFlag(flag ? 1 : 0);
		}
		return true;
	}

	/**
	 * Issues one table update for all IDs, then patches each cached entry individually.
	 */
	public final boolean updateFriendFlags(Collection<Long> ids, boolean flag) {
		ContentValues cv = new ContentValues();
		cv.put(strings[1], flag ? 1 : 0);
		UserTable.updateUsers(ids, cv);
		for (long id : ids) {
			UserInfo2 userInfo = getCachedUser(id);
			if (userInfo != null) {
				userInfo.setFriendFlag(flag ? 1 : 0);
			}
		}
		return true;
	}

	/**
	 * Writes the column named by strings[11]; updateContactInfos sets that column to 1, and
	 * clearNotes and clearAllNotes set it to 0.
	 */
	public final boolean updateMarked(long id, boolean marked) {
		ContentValues cv = new ContentValues();
		cv.put(strings[11], marked ? 1 : 0);
		UserTable.updateUser(cv, id);
		UserInfo2 userInfo = getCachedUser(id);
		if (userInfo != null) {
			userInfo.setMarked(marked);
		}
		return true;
	}

	public final boolean updateFlagForUsers(Collection<Long> ids, boolean flag) {
		ContentValues cv = new ContentValues();
		cv.put(strings[4], flag ? 1 : 0);
		UserTable.updateUsers(ids, cv);
		for (long id : ids) {
			UserInfo2 userInfo = getCachedUser(id);
			if (userInfo != null) {
				userInfo.setFlag(flag ? 1 : 0);
			}
		}
		return true;
	}

	/**
	 * Writes the column named by strings[7], which clearNotes and clearAllNotes reset to an empty
	 * string.
	 */
	public final boolean updateNoteText(long id, String noteText) {
		ContentValues cv = new ContentValues();
		cv.put(strings[7], noteText);
		UserTable.updateUser(cv, id);
		UserInfo2 userInfo = getCachedUser(id);
		if (userInfo != null) {
			userInfo.setNoteText(noteText);
		}
		return true;
	}

	public final boolean updateRegion(long id, String region) {
		ContentValues cv = new ContentValues();
		cv.put(strings[0], region);
		UserTable.updateUser(cv, id);
		UserInfo2 userInfo = getCachedUser(id);
		if (userInfo != null) {
			userInfo.setRegion(region);
		}
		return true;
	}

	public final boolean updateAddress(long id, String address) {
		ContentValues cv = new ContentValues();
		cv.put(strings[9], address);
		UserTable.updateUser(cv, id);
		UserInfo2 userInfo = getCachedUser(id);
		if (userInfo != null) {
			userInfo.setAddress(address);
		}
		return true;
	}

	public final boolean updateBirthday(long id, String birthday) {
		ContentValues cv = new ContentValues();
		cv.put(strings[8], birthday);
		UserTable.updateUser(cv, id);
		UserInfo2 userInfo = getCachedUser(id);
		if (userInfo != null) {
			userInfo.setBirthday(birthday);
		}
		return true;
	}

	/**
	 * The gender is stored as the text of its enum ordinal; for example, the constant at ordinal 1
	 * is stored as "1".
	 */
	public final boolean updateGender(long id, UserInfo.Gender gender) {
		String gb = String.valueOf(gender.ordinal());
		ContentValues cv = new ContentValues();
		cv.put(strings[15], gb);
		UserTable.updateUser(cv, id);
		UserInfo2 userInfo = getCachedUser(id);
		if (userInfo != null) {
			userInfo.setGender(gender);
		}
		return true;
	}

	public final boolean updateSignature(long id, String signature) {
		ContentValues cv = new ContentValues();
		cv.put(strings[14], signature);
		UserTable.updateUser(cv, id);
		UserInfo2 userInfo = getCachedUser(id);
		if (userInfo != null) {
			userInfo.setSignature(signature);
		}
		return true;
	}

	public final boolean updateCustomField(long id, String field) {
		ContentValues cv = new ContentValues();
		cv.put(strings[16], field);
		UserTable.updateUser(cv, id);
		UserInfo2 userInfo = getCachedUser(id);
		if (userInfo != null) {
			userInfo.setCustomField(field);
		}
		return true;
	}

	public final boolean updateNickname(long id, String nickname) {
		ContentValues cv = new ContentValues();
		cv.put(strings[6], nickname);
		UserTable.updateUser(cv, id);
		UserInfo2 userInfo = getCachedUser(id);
		if (userInfo != null) {
			userInfo.setNickname(nickname);
		}
		return true;
	}

	/**
	 * Writes the column named by strings[10], which is also filled from memo names elsewhere and
	 * cleared to empty by the clear methods.
	 */
	public final boolean updateNotename(long id, String note) {
		ContentValues cv = new ContentValues();
		cv.put(strings[10], note);
		UserTable.updateUser(cv, id);
		UserInfo2 userInfo = getCachedUser(id);
		if (userInfo != null) {
			userInfo.setNotename(note);
		}
		return true;
	}

	public final boolean updateExtraField(long id, String field) {
		ContentValues cv = new ContentValues();
		cv.put(strings[17], field);
		UserTable.updateUser(cv, id);
		UserInfo2 userInfo = getCachedUser(id);
		if (userInfo != null) {
			userInfo.setExtraField(field);
		}
		return true;
	}

	/**
	 * Saves the whole record, then merges it into the cached copy with all three update flags
	 * false; an uncached user stays uncached.
	 */
	public final boolean updateUser(UserInfo2 user) {
		if (user != null) {
			UserTable.saveUser(user);
			UserInfo2 userInfo = getCachedUser(user.getUserID());
			if (userInfo != null) {
				userInfo.update(user, false, false, false);
			}
			return true;
		}
		return false;
	}

	/**
	 * Passes the same flags to UserTable.saveUsers and to UserInfo2.update, so the table and the
	 * cache apply the same merge options; a null list returns false.
	 */
	public final boolean updateUsers(List<UserInfo2> users, boolean includeAvatarAndThumb,
	                           boolean includeEmptyField, boolean fromSync, boolean updateTime) {
		if (users != null) {
			UserTable.saveUsers(users, includeAvatarAndThumb, includeEmptyField, fromSync, updateTime);
			for (UserInfo2 u : users) {
				UserInfo2 userInfo = this.getCachedUser(u.getUserID());
				if (userInfo != null) {
					userInfo.update(u, includeEmptyField, fromSync, updateTime);
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * One ConversationDao.update on the table named by strings[3], with the where clause
	 * strings[5] and no arguments; then every cached entry is set to 0 to match.
	 */
	public final boolean resetFlag() {
		ContentValues cv = new ContentValues();
		cv.put(strings[4], 0);
		ConversationDao.update(strings[3], cv, strings[5], null);
		for (UserInfo2 u : cache.values()) {
			if (u != null) {
				u.setFlag(0);
			}
		}
		return true;
	}

	/**
	 * Same shape as resetFlag, but for the column named by strings[1] and the where clause
	 * strings[12].
	 */
	public final boolean resetFlagB() {
		ContentValues cv = new ContentValues();
		cv.put(strings[1], 0);
		ConversationDao.update(strings[3], cv, strings[12], null);
		for (UserInfo2 u : cache.values()) {
			if (u != null) {
				u.setFriendFlag(0);
			}
		}
		return true;
	}

	/**
	 * Calls UserTable.upsertUser with its first flag true and the rest false, and patches the
	 * cache only when that call returns true. The return value is that call's result, or false for
	 * a null user.
	 */
	public final boolean removeUser(UserInfo2 user) {
		boolean remove = false;
		if (user != null) {
			remove = UserTable.upsertUser(user, true, false, false, false);
			if (remove) {
				UserInfo2 userInfo = this.getCachedUser(user.getUserID());
				if (userInfo != null) {
					userInfo.update(user, false, false, false);
				}
			}
		}
		return remove;
	}

	/**
	 * Applies every entry inside one ConversationDao transaction. Each user gets the marked column
	 * set to 1, plus memo fields only when they are non-null, so absent memos leave stored values
	 * alone. Returns false for a null map; otherwise it returns true once runInTransaction
	 * returns.
	 */
	public final boolean updateContactInfos(final Map<Long, JsonModels.ContactInfoEntity> contactInfos) {
		if (contactInfos == null) {
			return false;
		}
		final ContentValues _cv = new ContentValues();
		_cv.put(strings[11], 1);
		ConversationDao.runInTransaction(new ConversationDao.TransactionTask() {
			// Five entries, used as column names and as the log tag and message parts in
			// execInTransaction.
			private static final String[] taskStrings;

			// Decodes this task's obfuscated string table.
			static {
				// Fills decoded one slot per pass of the outer loop. The state value walks -1, 0,
				// 1, 2, 3 while the slot walks 0 to 4, and the last state assigns the array to
				// taskStrings and leaves the loop.
				String[] decoded = new String[5];
				String encoded = "";
				int state = -1;
				int slot = 0;
				outer: while (true) {
					char[] chars = encoded.toCharArray();
					int length = chars.length;
					int pos = 0;
					int decrypt;
					if (length <= 1) {
						decrypt = 1;
					} else {
						decrypt = 0;
					}
					while (true) {
						if (decrypt != 0) {
							int keyIndex = pos;
							while (true) {
								char ch = chars[pos];
								int keyPos = keyIndex % 5;
								// Each character is XORed with one of five constants, chosen by
								// its position modulo 5.
								chars[pos] = (char) (ch ^ (keyPos != 0 ? keyPos != 1 ? keyPos != 2 ? keyPos != 3 ? 83 : 44 : 78 : 46 : 4));
								keyIndex++;
								if (length != 0) {
									break;
								}
								pos = length;
							}
							pos = keyIndex;
							decrypt = 0;
							continue;
						}
						if (length <= pos) {
							String plain = new String(chars).intern();
							if (state != 0) {
								if (state != 1) {
									if (state != 2) {
										if (state != 3) {
											decoded[slot] = plain;
											encoded = "";
											state = 0;
											slot = 1;
											break;
										}
										decoded[slot] = plain;
										taskStrings = decoded;
										break outer;
									}
									decoded[slot] = plain;
									encoded = "";
									state = 3;
									slot = 4;
									break;
								}
								decoded[slot] = plain;
								encoded = "";
								state = 2;
								slot = 3;
								break;
							}
							decoded[slot] = plain;
							encoded = "";
							state = 1;
							slot = 2;
							break;
						}
						decrypt = 1;
					}
				}
			}

			@Override
			public final Object execInTransaction(Transaction t) throws JMessageException {
				for (Map.Entry<Long, JsonModels.ContactInfoEntity> en : contactInfos.entrySet()) {
					long id = en.getKey();
					JsonModels.ContactInfoEntity ci = en.getValue();
					// Copies the shared base values for each user so that one user's memo fields
					// do not carry over into the next iteration.
					ContentValues cv = new ContentValues(_cv);
					if ((ci != null) && (ci.memo_name != null)) {
						cv.put(taskStrings[3], ci.memo_name);
					}
					if ((ci != null) && (ci.memo_others != null)) {
						cv.put(taskStrings[4], ci.memo_others);
					}
					UserTable.updateUser(cv, id);

					UserInfo2 userInfo = getCachedUser(id);
					if (userInfo != null) {
						userInfo.setMarked(true);
						if ((ci != null) && (ci.memo_name != null)) {
							userInfo.setNotename(ci.memo_name);
						}
						if ((ci != null) && (ci.memo_others != null)) {
							userInfo.setNoteText(ci.memo_others);
						}
					}
					// Logs with the tag taskStrings[1] and a message built from taskStrings[2],
					// the user ID, taskStrings[0] and the values written.
					Logger.log(taskStrings[1], new StringBuilder(taskStrings[2]).append(id).append(taskStrings[0]).append(cv).toString());
				}
				return null;
			}
		});
		return true;
	}

	/**
	 * Sets the marked column to 0 and the columns named by strings[10] and strings[7] to empty for
	 * the given IDs, then mirrors that on cached entries; this undoes what updateContactInfos
	 * writes.
	 */
	public final boolean clearNotes(Collection<Long> uids) {
		ContentValues cv = new ContentValues();
		cv.put(strings[11], 0);
		cv.put(strings[10], "");
		cv.put(strings[7], "");
		UserTable.updateUsers(uids, cv);
		for (long id : uids) {
			UserInfo2 userInfo = getCachedUser(id);
			if (userInfo != null) {
				userInfo.setMarked(false);
				userInfo.setNotename("");
				userInfo.setNoteText("");
			}
		}
		return true;
	}

	/**
	 * The table-wide form of clearNotes: one update on the table named by strings[3] with the
	 * where clause strings[13], followed by a pass over every cached entry.
	 */
	public final boolean clearAllNotes() {
		ContentValues cv = new ContentValues();
		cv.put(strings[11], 0);
		cv.put(strings[10], "");
		cv.put(strings[7], "");
		ConversationDao.update(strings[3], cv, strings[13], null);
		for (UserInfo2 u : cache.values()) {
			if (u != null) {
				u.setMarked(false);
				u.setNotename("");
				u.setNoteText("");
			}
		}
		return true;
	}

	/**
	 * Drops cached entries only and leaves the database untouched; objects already handed out are
	 * no longer patched by later updates.
	 */
	public final void clearCache() {
		cache.clear();
	}

	/**
	 * These static helpers read UserTable directly and bypass the cache.
	 */
	public static List<UserInfo> getAllUsers() {
		return UserTable.getUserList();
	}

	/**
	 * UserTable.getFirstUserId takes the username before the app key.
	 */
	public static long queryUserIdByAppKey(String appKey, String username) {
		return UserTable.getFirstUserId(username, appKey);
	}

	public static int getUserFlag(long uid) {
		return UserTable.queryBlacklist(uid);
	}

	public static int getUserSetting(long uid) {
		return UserTable.queryFriendFlag(uid);
	}

	public static int getUserStatus(long uid) {
		return UserTable.queryNoDisturb(uid);
	}

	public static String getUserExtra(long uid) {
		return UserTable.getNotename(uid);
	}

	public static String getUserTag(long uid) {
		return UserTable.getNoteText(uid);
	}

	public static String[] getUserTags(long uid) {
		return UserTable.getUserNameAndKey(uid);
	}

	public static long queryUserId(SQLiteDatabase db, String username) {
		return UserTable.getUserIdByName(db, username);
	}

	/**
	 * Synchronized on the class, so concurrent first calls still create only one instance.
	 */
	public static synchronized UserInfoCache getInstance() {
		if (instance == null) {
			instance = new UserInfoCache();
		}
		return instance;
	}

	// Decodes the obfuscated string table.
	static {
		// Same scheme as the task's table, with 18 slots: the state walks -1 and then 0 to 16
		// while the slot walks 0 to 17, and state 16 stores the last entry and publishes the array
		// to strings.
		String[] decoded = new String[18];
		String encoded = "";
		int state = -1;
		int slot = 0;
		outer: while (true) {
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos = 0;
			int decrypt;
			if (length <= 1) {
				decrypt = 1;
			} else {
				decrypt = 0;
			}
			while (true) {
				if (decrypt != 0) {
					int keyIndex = pos;
					while (true) {
						char ch = chars[pos];
						int keyPos = keyIndex % 5;
						// The key constants differ from the task's table, but each is still chosen
						// by the character's position modulo 5.
						chars[pos] = (char) (ch ^ (keyPos != 0 ? keyPos != 1 ? keyPos != 2 ? keyPos != 3 ? 95 : 60 : 124 : 77 : 94));
						keyIndex++;
						if (length != 0) {
							break;
						}
						pos = length;
					}
					pos = keyIndex;
					decrypt = 0;
					continue;
				}
				if (length <= pos) {
					String plain = new String(chars).intern();
					switch (state) {
						case 0:
							decoded[slot] = plain;
							encoded = "";
							state = 1;
							slot = 2;
							break;
						case 1:
							decoded[slot] = plain;
							encoded = "";
							state = 2;
							slot = 3;
							break;
						case 2:
							decoded[slot] = plain;
							encoded = "";
							state = 3;
							slot = 4;
							break;
						case 3:
							decoded[slot] = plain;
							encoded = "";
							state = 4;
							slot = 5;
							break;
						case 4:
							decoded[slot] = plain;
							encoded = "";
							state = 5;
							slot = 6;
							break;
						case 5:
							decoded[slot] = plain;
							encoded = "";
							state = 6;
							slot = 7;
							break;
						case 6:
							decoded[slot] = plain;
							encoded = "";
							state = 7;
							slot = 8;
							break;
						case 7:
							decoded[slot] = plain;
							encoded = "";
							state = 8;
							slot = 9;
							break;
						case 8:
							decoded[slot] = plain;
							encoded = "";
							state = 9;
							slot = 10;
							break;
						case 9:
							decoded[slot] = plain;
							encoded = "";
							state = 10;
							slot = 11;
							break;
						case 10:
							decoded[slot] = plain;
							encoded = "";
							state = 11;
							slot = 12;
							break;
						case 11:
							decoded[slot] = plain;
							encoded = "";
							state = 12;
							slot = 13;
							break;
						case 12:
							decoded[slot] = plain;
							encoded = "";
							state = 13;
							slot = 14;
							break;
						case 13:
							decoded[slot] = plain;
							slot = 15;
							encoded = "";
							state = 14;
							break;
						case 14:
							decoded[slot] = plain;
							slot = 16;
							state = 15;
							encoded = "";
							break;
						case 15:
							decoded[slot] = plain;
							slot = 17;
							state = 16;
							encoded = "";
							break;
						case 16:
							decoded[slot] = plain;
							strings = decoded;
							break outer;
						default:
							decoded[slot] = plain;
							encoded = "";
							state = 0;
							slot = 1;
							break;
					}
					// Leaves the inner loop so that the outer loop starts over on the next encoded
					// entry.
					break;
				}
				decrypt = 1;
			}
		}
	}
}
