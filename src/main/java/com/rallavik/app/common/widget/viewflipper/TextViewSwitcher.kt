package com.rallavik.app.common.widget.viewflipper

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ViewFlipper

/**
 * A rolling notice line: shows the views a [RollingTextAdapter] supplies one at a time and rolls
 * upward to the next every [flipIntervalMs] ms (android:flipInterval also works). A click reports
 * the position on show to the item click listener and to a normal click listener alike.
 */
class TextViewSwitcher @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewFlipper(context, attrs) {

    fun interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    private var adapter: RollingTextAdapter? = null
    private var itemClickListener: OnItemClickListener? = null
    private var clickListener: View.OnClickListener? = null

    var flipIntervalMs: Int = DEFAULT_INTERVAL
        set(value) {
            field = value
            setFlipInterval(value)
        }

    init {
        // The default applies only when the XML gives no android:flipInterval, so an XML value
        // wins.
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "flipInterval") == null) {
            setFlipInterval(DEFAULT_INTERVAL)
        }
        // The next view comes in from one own height below, and the old one leaves one height
        // upward.
        inAnimation = slide(1f, 0f)
        outAnimation = slide(0f, -1f)
        // This goes to super because the override below only stores the listener. This one
        // listener serves both the item click and the plain click.
        super.setOnClickListener { v ->
            if (adapter != null && childCount > 0) {
                // There is one child per adapter position, in order, so displayedChild is the
                // position.
                itemClickListener?.onItemClick(displayedChild)
            }
            clickListener?.onClick(v)
        }
    }

    /** Replaces the shown items with those of [adapter] and starts rolling when there are two or more. */
    fun setAdapter(adapter: RollingTextAdapter?) {
        this.adapter = adapter
        stopFlipping()
        // The old views are offered back to the adapter for reuse, matched by position.
        val old = ArrayList<View>()
        for (i in 0 until childCount) old.add(getChildAt(i))
        removeAllViews()
        if (adapter == null) return
        for (position in 0 until adapter.count) {
            val view = adapter.getView(context, old.getOrNull(position), position)
            (view.parent as? android.view.ViewGroup)?.removeView(view)
            addView(view)
        }
        if (childCount > 0) displayedChild = 0
        // A single item stays still.
        if (childCount > 1) startFlipping()
    }

    fun getAdapter(): RollingTextAdapter? = adapter

    /** [listener] gets the position of the item on show when the switcher is clicked. */
    fun setOnItemClickListener(listener: OnItemClickListener?) {
        itemClickListener = listener
    }

    override fun setOnClickListener(l: View.OnClickListener?) {
        clickListener = l
        isClickable = true
    }

    private fun slide(fromY: Float, toY: Float): Animation =
        TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY
        ).apply { duration = ANIMATION_DURATION }

    companion object {
        private const val ANDROID_NS = "http://schemas.android.com/apk/res/android"
        private const val DEFAULT_INTERVAL = 3000
        private const val ANIMATION_DURATION = 500L
    }
}
