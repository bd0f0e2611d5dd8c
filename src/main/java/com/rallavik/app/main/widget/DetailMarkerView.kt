/*
 * Chart marker that shows the highlighted entry's x as a whole number and its y as a score, drawn
 * centered above the point.
 */
package com.rallavik.app.main.widget

import android.content.Context
import android.widget.TextView
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import com.rallavik.app.main.R

class DetailMarkerView(context: Context) : MarkerView(context, R.layout.marker_score_detail) {
    private val tvTextX = findViewById<TextView>(R.id.tv_score_marker_x)
    private val tvTextY = findViewById<TextView>(R.id.tv_score_marker_y)
    override fun refreshContent(e: Entry, highlight: Highlight?) {
        tvTextX.text = "${e.x.toInt()}"
        // A y of exactly 0f counts as missing data, so a placeholder text is shown instead of a
        // zero score.
        if (e.y == 0f) {
            tvTextY.text = "暂无数据"
        } else {
            tvTextY.text = "${e.y}分"
        }
        super.refreshContent(e, highlight)
    }

    override fun getOffset(): MPPointF {
        // Centers the marker horizontally and puts its bottom edge on the point; a 120x40 view
        // gives (-60, -40).
        return MPPointF(-(width / 2).toFloat(), -height.toFloat())
    }
}
