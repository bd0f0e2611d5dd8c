/*
 * Adds pull-to-load-older to the chat list. onTouchEvent measures how far the finger moved down
 * from ACTION_DOWN. If that distance passes 48 dp at ACTION_UP or CANCEL while the first visible
 * position is 0 and no load is running, onDropDown shows the header spinner and calls the
 * listener. The view is its own scroll listener, so it can track firstVisible, and it forwards
 * scroll events to any outside listener. The caller ends the load with onDropDownComplete. offset
 * is only stored here for the caller.
 */
package com.rallavik.app.chat.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.AbsListView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar

/**
 * A ListView with a pull-down header: pulled down at its top it shows a spinner and asks its
 * listener for the older page; [onDropDownComplete] hides the header again.
 */
class DropDownListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ListView(context, attrs), AbsListView.OnScrollListener {

    interface OnDropDownListener {
        fun onDropDown()
    }

    private val header = LinearLayout(context)
    private val headerContent = ProgressBar(context)
    private var onDropDownListener: OnDropDownListener? = null
    private var outerScrollListener: OnScrollListener? = null
    /**
     * Stays true from onDropDown until onDropDownComplete, and blocks a second pull while a page
     * loads.
     */
    private var isDropDowning = false
    /**
     * A value of -1 means no ACTION_DOWN has been seen, so an UP without a DOWN never counts as a
     * pull.
     */
    private var downY = -1f
    private var firstVisible = 0
    /** rows above the newest page (the adapter's offset), kept while a page loads */
    private var offset = 0

    /** the header's height while shown (0 when hidden) */
    val headerHeight: Int
        get() = if (headerContent.visibility == View.VISIBLE) headerContent.measuredHeight else 0

    init {
        header.gravity = android.view.Gravity.CENTER
        val size = (context.resources.displayMetrics.density * 36).toInt()
        header.addView(headerContent, LinearLayout.LayoutParams(size, size))
        headerContent.visibility = View.GONE
        // The header is added as a non-selectable header at position 0, so firstVisible 0 means
        // the top has been reached.
        addHeaderView(header, null, false)
        // Calls super directly, because the overridden setOnScrollListener only stores an outer
        // listener.
        super.setOnScrollListener(this)
    }

    fun setOnDropDownListener(listener: OnDropDownListener?) {
        onDropDownListener = listener
    }

    fun setOffset(offset: Int) {
        this.offset = offset
    }

    fun getOffset(): Int = offset

    override fun setOnScrollListener(l: OnScrollListener?) {
        outerScrollListener = l
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> downY = ev.y
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // At density 2, for example, the finger must travel more than 96 px down between
                // DOWN and UP.
                val pulled = downY >= 0 && ev.y - downY > PULL_DISTANCE * resources.displayMetrics.density
                if (pulled && firstVisible == 0 && !isDropDowning) onDropDown()
                downY = -1f
            }
        }
        // The event is always passed on, so normal scrolling keeps working; the pull is only
        // watched, never consumed.
        return super.onTouchEvent(ev)
    }

    /** shows the header and asks the listener for the older page */
    fun onDropDown() {
        // Without a listener nothing happens, and isDropDowning stays false.
        val listener = onDropDownListener ?: return
        isDropDowning = true
        headerContent.visibility = View.VISIBLE
        listener.onDropDown()
    }

    fun onDropDownComplete() {
        isDropDowning = false
        headerContent.visibility = View.GONE
    }

    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
        outerScrollListener?.onScrollStateChanged(view, scrollState)
    }

    override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        firstVisible = firstVisibleItem
        outerScrollListener?.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount)
    }

    companion object {
        private const val PULL_DISTANCE = 48
    }
}
