/*
 * Static helpers that check for a full-screen window and open or close the soft keyboard for a
 * view, callable from Java through @JvmStatic.
 */
package com.rallavik.app.chat.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

object EmoticonsKeyboardUtils {
    /** whether the activity's window is full screen (then the keyboard bar handles Back itself) */
    @JvmStatic
    fun isFullScreen(activity: Activity): Boolean =
        activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0

    @JvmStatic
    fun openSoftKeyboard(view: View) {
        // Focus comes first, because showSoftInput only opens the keyboard for the view that has
        // focus.
        view.requestFocus()
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(view, 0)
    }

    /**
     * Hides the keyboard of the view's window through its window token.
     */
    @JvmStatic
    fun closeSoftKeyboard(view: View) {
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }
}
