package com.rallavik.app.common.utils

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONException

/**
 * SharedPreferences access. Plain values (token, refresh_token, JCHAT_USERNAME, ...) live in one
 * file that [clear] empties on logout; string lists such as search histories live in a second file,
 * keyed by user id, so each user keeps their own lists across logins.
 */
object SPUtils {

    private const val FILE_NAME = "app_sp"
    private const val USER_LIST_FILE_NAME = "app_sp_user_lists"

    private fun prefs(ctx: Context): SharedPreferences =
        ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    private fun listPrefs(ctx: Context): SharedPreferences =
        ctx.getSharedPreferences(USER_LIST_FILE_NAME, Context.MODE_PRIVATE)

    /** The stored value of [key], or null when nothing is stored. */
    @JvmStatic
    fun getString(ctx: Context?, key: String): String? {
        if (ctx == null) return null
        // The null default tells an absent key apart from a stored empty string.
        return prefs(ctx).getString(key, null)
    }

    /** Stores [value] under [key]; a null value removes the key. */
    @JvmStatic
    fun putString(ctx: Context?, key: String, value: String?) {
        if (ctx == null) return
        val editor = prefs(ctx).edit()
        if (value == null) editor.remove(key) else editor.putString(key, value)
        // apply writes to disk asynchronously; a read right after still sees the new value in
        // memory.
        editor.apply()
    }

    /** Removes every plain value (the per-user lists are kept). */
    @JvmStatic
    fun clear(ctx: Context?) {
        if (ctx == null) return
        prefs(ctx).edit().clear().apply()
    }

    /** The list stored for [userId] under [key], in stored order; empty when none is stored. */
    @JvmStatic
    fun getStringList(ctx: Context?, userId: String, key: String): ArrayList<String> {
        val result = ArrayList<String>()
        if (ctx == null) return result
        // Nothing stored for this user and key returns the empty list without parsing.
        val json = listPrefs(ctx).getString(userKey(userId, key), null) ?: return result
        try {
            val array = JSONArray(json)
            for (i in 0 until array.length()) {
                result.add(array.optString(i))
            }
        } catch (e: JSONException) {
            // A damaged entry reads as an empty list and is overwritten by the next put.
        }
        return result
    }

    /** Stores [list] for [userId] under [key], replacing what was there. */
    @JvmStatic
    fun putStringList(ctx: Context?, userId: String, key: String, list: List<String>) {
        if (ctx == null) return
        val array = JSONArray()
        list.forEach { array.put(it) }
        // Saved as a JSON array string, for example ["a","b"], under the user-scoped key.
        listPrefs(ctx).edit().putString(userKey(userId, key), array.toString()).apply()
    }

    /**
     * Example: user id 42 and key history give the key "42_history".
     */
    private fun userKey(userId: String, key: String) = "${userId}_$key"
}
