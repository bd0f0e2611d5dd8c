package com.rallavik.app.main.widget

import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Equal gaps of [spacing] px between the cells of a grid of [spanCount] columns, and around the
 * grid too when [includeEdge] is set. The first [headerCount] adapter positions are header views
 * (an adapter's header rows): they get no gap, and the cells are counted from the first position
 * after them, so the first cell still starts the first column. Any other view spanning the whole
 * row (an empty view, a load-more footer) gets no gap either.
 */
class MyGridSpacingItemDecoration(
    private val spanCount: Int,
    private val spacing: Int,
    private val includeEdge: Boolean,
    private val headerCount: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val adapterPosition = parent.getChildAdapterPosition(view)
        if (adapterPosition < headerCount) {
            // a header, or a view being removed (NO_POSITION)
            outRect.set(0, 0, 0, 0)
            return
        }
        val lp = view.layoutParams
        // With one column every cell spans the row, so this check is skipped there and the cells
        // still get their gaps.
        if (spanCount > 1 && lp is GridLayoutManager.LayoutParams && lp.spanSize >= spanCount) {
            outRect.set(0, 0, 0, 0)
            return
        }
        val position = adapterPosition - headerCount
        val column = position % spanCount
        // each cell gives up its share so that every gap between two cells, and at the edges when
        // asked, is exactly `spacing`
        if (includeEdge) {
            // With spanCount 3 and spacing 12, columns 0, 1 and 2 get left/right 12/4, 8/8 and
            // 4/12, so each inner gap is 4 + 8 = 12 and each outer edge is 12.
            outRect.left = spacing - column * spacing / spanCount
            outRect.right = (column + 1) * spacing / spanCount
            outRect.top = if (position < spanCount) spacing else 0
            outRect.bottom = spacing
        } else {
            // With the same numbers and no edges: 0/8, 4/4 and 8/0. The inner gaps stay 12 and the
            // outer edges are 0.
            outRect.left = column * spacing / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount
            outRect.top = if (position >= spanCount) spacing else 0
            outRect.bottom = 0
        }
    }
}
