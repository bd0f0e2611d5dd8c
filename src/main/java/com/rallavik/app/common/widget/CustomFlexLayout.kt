/*
 * Wraps children into rows. onMeasure fills rows greedily from left to right, and onLayout repeats
 * the same fill, so both break rows at the same child. A child's footprint is its measured size
 * plus its margins. horizontalSpacing separates neighbours in a row and verticalSpacing separates
 * rows. Both rely on MarginLayoutParams, which the params overrides guarantee.
 */
package com.rallavik.app.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/**
 * Lays its children out left to right and starts a new row when the next child does not fit
 * (tag chips). Children keep their measured size; their margins are honoured, and
 * [horizontalSpacing]/[verticalSpacing] separate neighbours and rows.
 */
class CustomFlexLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    /**
     * Gap in pixels between neighbours in a row, 6 dp by default; setting it lays the children out
     * again.
     */
    var horizontalSpacing: Int = dp(6)
        set(value) {
            field = value
            requestLayout()
        }

    /**
     * Gap in pixels between rows, 5 dp by default; setting it lays the children out again.
     */
    var verticalSpacing: Int = dp(5)
        set(value) {
            field = value
            requestLayout()
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        // With no width limit every child fits on one row; otherwise a row may fill the width
        // inside the padding.
        val maxLineWidth = if (widthMode == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE
        else widthSize - paddingLeft - paddingRight

        // lineWidth and lineHeight track the open row, usedWidth the widest finished row,
        // totalHeight the finished rows with their gaps, and lines the count of finished rows.
        var lineWidth = 0
        var lineHeight = 0
        var usedWidth = 0
        var totalHeight = 0
        var lines = 0

        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            // The child is measured against the parent spec minus padding and margins, not against
            // the room left in the row, so a wide child keeps its size and moves to a new row.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
            val lp = child.layoutParams as MarginLayoutParams
            val childWidth = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val childHeight = child.measuredHeight + lp.topMargin + lp.bottomMargin
            // Width the row would reach with this child; a row's first child adds no spacing.
            // Example: a row at 100, spacing 6 and a 40 px child give 146.
            val needed = if (lineWidth == 0) childWidth else lineWidth + horizontalSpacing + childWidth
            // A child that starts a row never breaks, so one wider than the row still sits alone
            // on its own row.
            if (lineWidth > 0 && needed > maxLineWidth) {
                usedWidth = maxOf(usedWidth, lineWidth)
                // The finished row adds its height, plus verticalSpacing when a row already
                // precedes it.
                totalHeight += lineHeight + if (lines > 0) verticalSpacing else 0
                lines++
                lineWidth = childWidth
                lineHeight = childHeight
            } else {
                lineWidth = needed
                lineHeight = maxOf(lineHeight, childHeight)
            }
        }
        // Closes the last open row; with no visible children lineWidth stays 0 and only the
        // padding is measured.
        if (lineWidth > 0) {
            usedWidth = maxOf(usedWidth, lineWidth)
            // Example: three children 80 px wide and 30 px tall, spacing 6 and 200 px to fill. The
            // first two share a 166 px row and the third wraps, giving 30 + 5 + 30 = 65 px.
            totalHeight += lineHeight + if (lines > 0) verticalSpacing else 0
        }

        val wantedWidth = usedWidth + paddingLeft + paddingRight
        val wantedHeight = totalHeight + paddingTop + paddingBottom
        // Under AT_MOST resolveSize keeps the wanted size up to the limit; an EXACTLY spec
        // overrides it.
        setMeasuredDimension(
            resolveSize(maxOf(wantedWidth, suggestedMinimumWidth), widthMeasureSpec),
            resolveSize(maxOf(wantedHeight, suggestedMinimumHeight), heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Right edge inside the padding, in the view's own coordinates, against which each
        // footprint is tested.
        val maxRight = r - l - paddingRight
        var x = paddingLeft
        var y = paddingTop
        var lineHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            val lp = child.layoutParams as MarginLayoutParams
            val childWidth = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val childHeight = child.measuredHeight + lp.topMargin + lp.bottomMargin
            // Same rule as onMeasure: wrap only when the row already holds a child and this
            // footprint would pass maxRight. x already includes the spacing after the previous
            // child.
            if (x > paddingLeft && x + childWidth > maxRight) {
                x = paddingLeft
                // The next row starts below the tallest footprint of the row just ended, plus
                // verticalSpacing.
                y += lineHeight + verticalSpacing
                lineHeight = 0
            }
            // Margins offset the child inside its footprint, and the child gets exactly its
            // measured size.
            val left = x + lp.leftMargin
            val top = y + lp.topMargin
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
            x += childWidth + horizontalSpacing
            lineHeight = maxOf(lineHeight, childHeight)
        }
    }

    /**
     * When params fail this check, the framework converts them through generateLayoutParams, so
     * the MarginLayoutParams casts in onMeasure and onLayout hold.
     */
    override fun checkLayoutParams(p: ViewGroup.LayoutParams?): Boolean = p is MarginLayoutParams

    override fun generateDefaultLayoutParams(): ViewGroup.LayoutParams =
        MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(attrs: AttributeSet?): ViewGroup.LayoutParams =
        MarginLayoutParams(context, attrs)

    /**
     * Margins are kept when the given params have them; otherwise only width and height are
     * copied, with zero margins.
     */
    override fun generateLayoutParams(p: ViewGroup.LayoutParams?): ViewGroup.LayoutParams =
        if (p is MarginLayoutParams) MarginLayoutParams(p) else MarginLayoutParams(p)

    /**
     * Converts dp to pixels with the screen density, rounded: 6 dp at density 2.75 is 16.5, which
     * rounds to 17.
     */
    private fun dp(value: Int): Int = Math.round(value * resources.displayMetrics.density)
}
