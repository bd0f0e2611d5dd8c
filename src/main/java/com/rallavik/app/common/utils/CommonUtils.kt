package com.rallavik.app.common.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

/**
 * Small helpers shared by every module: toasts, the soft keyboard, phone-number checks, opening a
 * browser, stripping HTML and reading the app's own name and version.
 */
object CommonUtils {

    /**
     * Anchored digits only, so a +86 prefix or spaces and dashes inside the number do not match.
     */
    private val PHONE_REGEX = Regex("^1\\d{10}$")
    /**
     * i makes tag names case-insensitive, s lets .*? cross lines, and \1 requires the closing tag
     * to match the opening one.
     */
    private val SCRIPT_OR_STYLE_REGEX = Regex("(?is)<(script|style)[^>]*>.*?</\\1\\s*>")
    /**
     * (?s) lets one tag span several lines; a lone "<" with no ">" after it is kept.
     */
    private val TAG_REGEX = Regex("(?s)<[^>]*>")
    /**
     * Example: "a \r\n \n\tb" becomes "a\nb"; all whitespace after a newline, including further
     * newlines, is swallowed.
     */
    private val BLANK_LINES_REGEX = Regex("[\\t\\x0B\\f\\r ]*\\n\\s*")

    /** The last toast shown, cancelled when a new one comes so messages do not queue up. */
    private var lastToast: Toast? = null

    /**
     * Shows [msg] as a short toast. A null context or a null/empty message shows nothing, since
     * callers pass error messages that may be missing.
     */
    @JvmStatic
    fun toast(ctx: Context?, msg: String?) {
        showToast(ctx, msg, false)
    }

    /** Like [toast] but the toast is shown in the middle of the screen. */
    @JvmStatic
    fun centerToast(ctx: Context?, msg: String?) {
        showToast(ctx, msg, true)
    }

    private fun showToast(ctx: Context?, msg: String?, center: Boolean) {
        if (ctx == null || msg.isNullOrEmpty()) return
        // Cancel before making the new toast so only the latest message stays on screen.
        lastToast?.cancel()
        // The application context keeps the toast from holding an activity; ctx is the fallback
        // when it is null.
        val toast = Toast.makeText(ctx.applicationContext ?: ctx, msg, Toast.LENGTH_SHORT)
        if (center) toast.setGravity(Gravity.CENTER, 0, 0)
        lastToast = toast
        toast.show()
    }

    /** Hides the soft keyboard of the activity's focused view (or its window when nothing has focus). */
    @JvmStatic
    fun hideSoftInput(activity: Activity?) {
        if (activity == null) return
        val view = activity.currentFocus ?: activity.window?.decorView ?: return
        // Safe cast: a missing service returns quietly instead of throwing.
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Hides the soft keyboard that was opened for [view]. */
    @JvmStatic
    fun hideSoftInput(view: View?, ctx: Context?) {
        if (view == null) return
        val context = ctx ?: view.context
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Gives [view] the focus and opens the soft keyboard for it. The request is posted so that it
     * also works from onResume, before the window has focus.
     */
    @JvmStatic
    fun showSoftInput(view: View?, ctx: Context?) {
        if (view == null) return
        val context = ctx ?: view.context
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        view.requestFocus()
        view.post {
            view.requestFocus()
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /** True for a mainland mobile number: 11 digits starting with 1 (surrounding blanks ignored). */
    @JvmStatic
    fun isPhone(phone: String?): Boolean {
        if (phone == null) return false
        return PHONE_REGEX.matches(phone.trim())
    }

    /**
     * Opens [url] in a browser (ACTION_VIEW). A url without a scheme gets "http://"; an empty url
     * does nothing, and a toast says so when no app can open it.
     */
    @JvmStatic
    fun intentBrowser(ctx: Context?, url: String?) {
        if (ctx == null) return
        val target = url?.trim()
        if (target.isNullOrEmpty()) {
            toast(ctx, "链接地址为空")
            return
        }
        val uri = Uri.parse(if (target.contains("://")) target else "http://$target")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // Starting an activity from a non-activity context requires NEW_TASK.
        if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            ctx.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            toast(ctx, "未找到可以打开链接的浏览器")
        }
    }

    /**
     * Returns [html] as plain text: scripts and styles are dropped with their content, other tags
     * are removed, the common entities are decoded and blank runs between lines are collapsed.
     */
    @JvmStatic
    fun deleteHtml(html: String?): String {
        if (html.isNullOrEmpty()) return ""
        var text = SCRIPT_OR_STYLE_REGEX.replace(html, "")
        // Breaks and paragraph ends become newlines before tags are stripped; otherwise they would
        // vanish with the tags.
        text = text.replace(Regex("(?i)<br\\s*/?>"), "\n").replace(Regex("(?i)</p\\s*>"), "\n")
        text = TAG_REGEX.replace(text, "")
        text = text.replace("&nbsp;", " ")
            .replace("&lt;", "<")
            .replace("&gt;", ">")
            .replace("&quot;", "\"")
            .replace("&#39;", "'")
            .replace("&amp;", "&")
        text = BLANK_LINES_REGEX.replace(text, "\n")
        return text.trim()
    }

    /** The application's label, or "" when it cannot be read. */
    @JvmStatic
    fun getAppName(ctx: Context?): String {
        if (ctx == null) return ""
        return try {
            val pm = ctx.packageManager
            // Any failure reading the label gives "" instead of propagating.
            pm.getApplicationLabel(ctx.applicationInfo).toString()
        } catch (e: Exception) {
            ""
        }
    }

    /** The versionName of this app's package, or "" when it cannot be read. */
    @JvmStatic
    fun getLocalVersionName(ctx: Context?): String {
        if (ctx == null) return ""
        return try {
            ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}
