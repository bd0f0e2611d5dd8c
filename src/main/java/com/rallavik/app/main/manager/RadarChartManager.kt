/*
 * Wraps a RadarChart and reads its x and y axes at construction, but construction alone leaves the
 * chart's look unchanged. showRadarChart applies the styling through initRadarChart on every call:
 * 12-size black x labels, width-1 black outer and inner web lines, and a hidden description.
 */
package com.rallavik.app.main.manager

import android.content.Context
import android.support.v4.content.ContextCompat

import com.github.mikephil.charting.charts.RadarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.rallavik.app.main.R

class RadarChartManager
constructor(val context: Context, private val radarChart: RadarChart) {
    private var yAxis: YAxis
    private var xAxis: XAxis

    init {
        // The axes are fetched once here, so initRadarChart styles the same axis objects the chart
        // holds.
        yAxis = radarChart.yAxis
        xAxis = radarChart.xAxis
    }

    /**
     * 初始化RadarChart配置
     */
    private fun initRadarChart() {
        xAxis.textSize = 12f
        xAxis.textColor = ContextCompat.getColor(context, R.color.balck)
        radarChart.webLineWidth = 1f
        radarChart.webLineWidthInner = 1f
        radarChart.webColor = ContextCompat.getColor(context, R.color.balck)
        radarChart.webColorInner = ContextCompat.getColor(context, R.color.balck)
        val description = radarChart.description
        description.isEnabled = false
    }

    /**
     * 显示RadarChart
     */
    fun showRadarChart(names:List<String>) {
        initRadarChart()


    }
}
