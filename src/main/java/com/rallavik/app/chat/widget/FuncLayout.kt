package com.rallavik.app.chat.widget

import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * The panel under the chat's input row: holds the function views (emoticons, more apps) by key
 * and shows one at a time; listeners hear when it opens (with its height) and closes.
 */
class FuncLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    interface OnFuncKeyBoardListener {
        fun OnFuncPop(height: Int)
        fun OnFuncClose()
    }

    private val funcViews = SparseArray<View>()
    private val listeners = ArrayList<OnFuncKeyBoardListener>()
    var currentFuncKey = NONE
        private set

    init {
        visibility = View.GONE
    }

    fun addFuncView(key: Int, view: View) {
        // A new view starts hidden and fills the panel. The same key added again maps to the
        // latest view.
        funcViews.put(key, view)
        view.visibility = View.GONE
        addView(view, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun addOnKeyBoardListener(listener: OnFuncKeyBoardListener) {
        listeners.add(listener)
    }

    /** shows the view of [key], or hides the panel when it is the one shown */
    fun toggleFuncView(key: Int) {
        // A different key while open switches views without a close event.
        if (currentFuncKey == key && visibility == View.VISIBLE) hideAllFuncView() else showFuncView(key)
    }

    fun showFuncView(key: Int) {
        for (i in 0 until funcViews.size()) {
            funcViews.valueAt(i).visibility = if (funcViews.keyAt(i) == key) View.VISIBLE else View.GONE
        }
        currentFuncKey = key
        visibility = View.VISIBLE
        // Reports the layout-params height when set, which may be a negative constant such as
        // MATCH_PARENT. Otherwise it reports the laid-out height, 0 before the first layout.
        listeners.forEach { it.OnFuncPop(layoutParams?.height ?: height) }
    }

    fun hideAllFuncView() {
        val wasShown = visibility == View.VISIBLE
        currentFuncKey = NONE
        visibility = View.GONE
        // Close is reported only if the panel was open, so repeated hides stay silent.
        if (wasShown) listeners.forEach { it.OnFuncClose() }
    }

    val isOnlyShowSoftKeyboard: Boolean
        get() = visibility != View.VISIBLE

    companion object {
        /**
         * Kept far from the small keys in use (1, 2).
         */
        const val NONE = Int.MIN_VALUE
    }
}
