package com.rallavik.app.common.utils

import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager

/**
 * Status bar colouring.
 */
object StatusBarUtil {

    /**
     * Lays the window out behind the status bar and paints the bar with [color], without adding
     * any padding or height to the content (the layout keeps its own). Dark icons are used on a
     * light colour, light icons on a dark one.
     */
    @JvmStatic
    fun immersiveWithoutChangeHeight(window: Window?, color: Int) {
        if (window == null) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A translucent status bar would ignore statusBarColor, so that flag is cleared before
            // the colour is set.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = color
            val decor = window.decorView
            var flags = decor.systemUiVisibility or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Flags start from the current visibility, so the light flag must be cleared
                // explicitly for dark colours.
                flags = if (isLight(color)) flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                else flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
            decor.systemUiVisibility = flags
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Before Lollipop the colour cannot be set; the bar only becomes translucent.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    private fun isLight(color: Int): Boolean {
        // Colours below half alpha always count as dark.
        if (Color.alpha(color) < 128) return false
        // Weighted sum of 0–255 channels. White gives 255 and yellow (255,255,0) about 226, so
        // both get dark icons.
        val luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)
        return luminance > 186
    }
}
