package com.rallavik.app.common.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Draws [drawableRes] between the items of a RecyclerView (not after the last one). In a vertical
 * list the divider is a horizontal line inset by [marginPx] on the left and right; in a horizontal
 * list it is a vertical line inset by [marginPx] at the top and bottom. Its thickness is the
 * drawable's intrinsic height (vertical) or width (horizontal), 1 px when it has none.
 */
class CustomDecoration(
    context: Context,
    orientation: Int,
    drawableRes: Int,
    private val marginPx: Int
) : RecyclerView.ItemDecoration() {

    private val divider: Drawable? = ContextCompat.getDrawable(context, drawableRes)
    private val vertical: Boolean = orientation == RecyclerView.VERTICAL

    private val thickness: Int
        get() {
            val d = divider ?: return 0
            val size = if (vertical) d.intrinsicHeight else d.intrinsicWidth
            // Drawables with no size report -1, so a 1 px line is used instead.
            return if (size > 0) size else 1
        }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (divider == null || isLast(view, parent, state)) {
            outRect.set(0, 0, 0, 0)
            return
        }
        // Space is reserved only below (or to the right of) each item, where onDraw paints the
        // divider.
        if (vertical) outRect.set(0, 0, 0, thickness) else outRect.set(0, 0, thickness, 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val d = divider ?: return
        val size = thickness
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (isLast(child, parent, state)) continue
            val params = child.layoutParams as RecyclerView.LayoutParams
            if (vertical) {
                // translationY is added so the divider moves with the item during animations.
                val top = child.bottom + params.bottomMargin + Math.round(child.translationY)
                // Example: width 1080, no padding, marginPx 32: the line runs from x 32 to 1048.
                d.setBounds(parent.paddingLeft + marginPx, top, parent.width - parent.paddingRight - marginPx, top + size)
            } else {
                val left = child.right + params.rightMargin + Math.round(child.translationX)
                d.setBounds(left, parent.paddingTop + marginPx, left + size, parent.height - parent.paddingBottom - marginPx)
            }
            d.draw(c)
        }
    }

    private fun isLast(view: View, parent: RecyclerView, state: RecyclerView.State): Boolean {
        val position = parent.getChildAdapterPosition(view)
        // Falls back to state.itemCount when no adapter is attached.
        val count = parent.adapter?.itemCount ?: state.itemCount
        // A view with no adapter position counts as last, so it gets neither space nor a divider.
        return position == RecyclerView.NO_POSITION || position >= count - 1
    }
}
