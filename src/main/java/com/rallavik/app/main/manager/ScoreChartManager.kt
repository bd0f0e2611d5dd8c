/*
 * Draws score line charts with MPAndroidChart. Construction styles the LineChart once: a bottom x
 * axis of whole numbers, a left y axis fixed at 0–800, no right axis, no dragging or scaling, and
 * a DetailMarkerView marker. Later calls swap in data. setScoreLineChartData turns several entry
 * lists into one coloured line each, setHistoryScoreChartData draws a single line, and
 * setScoreChartEmptyData clears the chart so its no-data text shows. Both data setters style every
 * line through initLineDataSet.
 */
package com.rallavik.app.main.manager

import android.content.Context
import android.support.v4.content.ContextCompat

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.rallavik.app.main.R
import com.rallavik.app.main.entity.ScoreLineEntity
import com.rallavik.app.main.widget.DetailMarkerView

class ScoreChartManager(val context: Context, val lineChartView: LineChart) {
    init {
        // Styling runs once here, so the axes, marker and no-data text are in place before any
        // data setter is called; the setters never restyle the axes.
        initChartView()
    }

    /**
     * 初始化曲线图配置
     */
    private fun initChartView() {
        val xAxis = lineChartView.xAxis
        val yAxisLeft = lineChartView.axisLeft
        val yAxisRight = lineChartView.axisRight
        //x轴
        xAxis.apply {
            position = XAxis.XAxisPosition.BOTTOM//x轴坐标在图表下方
          // With false, the first and last x labels are not pushed inward, so they can be partly
          // cut off at the chart edges.
          setAvoidFirstLastClipping(false)//允许绘制在图表之外
            setLabelCount(5,false)//设置X轴坐标上的显示数量为5个
            // Keeps x labels at least 1 apart. With years 2015–2019, this stops steps such as
            // 2016.5, which the integer formatter below would print as a second 2016.
            granularity=1f//X轴显示间隔值
            setDrawGridLines(false)//不显示中轴线
            axisLineColor=ContextCompat.getColor(context, R.color.color_F0F0F0)//X轴底下的下划线颜色
            axisLineWidth=2f//X轴底下的下划线宽度
            // toInt truncates, so 2017.0 shows as 2017 and 2017.9 also shows as 2017.
            valueFormatter = IAxisValueFormatter { value, axis ->
                //让X轴显示的数据都是整数
                value.toInt().toString()
            }
            textColor=ContextCompat.getColor(context, R.color.color_AEAEAE)//x轴刻度的文字颜色
            textSize=13f//文字显示大小
        }
        //y轴
        yAxisLeft.apply {
            setLabelCount(5,false)//设置Y轴坐标的显示数量为5个
            // With the fixed 0–800 range set below, five labels 200 apart give 0, 200, 400, 600
            // and 800.
            granularity=200f//Y轴显示间隔值为200
            setDrawGridLines(true)//显示中轴线
            enableGridDashedLine(20f,10f,0f)//设置中轴线为虚线
            gridColor=ContextCompat.getColor(context, R.color.color_F0F0F0)//中轴线颜色
            gridLineWidth=2f//中轴线宽度
            setDrawAxisLine(false)//不显示Y轴下的下划线
            valueFormatter = IAxisValueFormatter { value, axis ->
                //让Y轴显示的数据都是整数
                value.toInt().toString()
            }
            textColor=ContextCompat.getColor(context, R.color.color_AEAEAE)//Y轴刻度的文字颜色
            textSize=13f//文字显示大小
            spaceBottom=0f//设置底部间隙
            // The range is fixed rather than taken from the data, so a score above 800 falls
            // outside the visible plot area.
            axisMaximum=800f//设置最大值显示800
            axisMinimum=0f//设置最小值显示0
        }
        //隐藏右侧的Y轴
        yAxisRight.apply {
            // Only the left axis labels the y values.
            this.isEnabled=false
            setDrawGridLines(false)
        }
        //描述文件
         val chartDescription = Description()
        chartDescription.isEnabled=false
        // Replacing the description with a disabled one hides the chart's default description
        // text.
        lineChartView.description=chartDescription
        //边框
        lineChartView.setDrawBorders(false)
        //背景
        lineChartView.setDrawGridBackground(false)
        //禁止拖拽移动图表
        lineChartView.isDragEnabled=false
        //禁止缩放图表
        lineChartView.setScaleEnabled(false)
        //x轴和y轴可同时双指缩放
        lineChartView.setPinchZoom(true)
        //设置额外偏移
        lineChartView.setExtraOffsets(0f,0f,10f,10f)
        //如果没有数据，显示提示文本文字
        lineChartView.setNoDataText("暂无数据")
        //文本颜色
        lineChartView.setNoDataTextColor(ContextCompat.getColor(context, R.color.color_333333))
        //设置点击数据时的标记视图
        val mv = DetailMarkerView(context)
        // Set the marker to the chart
        mv.setChartView(lineChartView)
        // The marker is drawn when a point is highlighted; setChartView above gives it this chart
        // to position itself against.
        lineChartView.marker = mv
    }

    /**
     * Styles one data set in the given colour as a smooth line of width 3, with no value labels or
     * point circles, then sets the chart-wide legend. The legend values are identical on every
     * call, so calling this once per line only repeats them. The circle colours matter only if
     * circles are turned on.
     */
    fun initLineDataSet(lineDataSet: LineDataSet, color: Int) {
        //设置为圆滑的曲线
        lineDataSet.mode= LineDataSet.Mode.CUBIC_BEZIER
        //是否显示数据
        lineDataSet.setDrawValues(false)
        //设置颜色
        lineDataSet.color=color
        //是否显示折点
        lineDataSet.setDrawCircles(false)
        //折点是否是空心
        lineDataSet.setDrawCircleHole(false)
        //折点空心部分颜色
        lineDataSet.setCircleColorHole(color)
        //折点填充
        lineDataSet.setCircleColor(color)
        //设置线条粗细
        lineDataSet.lineWidth=3f
        //定义图例样式
        val legend = lineChartView.legend
        //字体颜色
        legend.textColor = ContextCompat.getColor(context, R.color.color_AEAEAE)
        //图例显示位置在  居中|右侧|竖向
        legend.verticalAlignment = Legend.LegendVerticalAlignment.CENTER //垂直居中
        legend.horizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT //水平居右
        //图例的方向 是水平还是垂直
        legend.orientation = Legend.LegendOrientation.VERTICAL
        legend.isWordWrapEnabled = true //是否可以折行
        //图例在内外显示 LineChart 是否显示在里面
        legend.setDrawInside(false)
        legend.yOffset=-50F
        //正方形，圆形或线
        legend.form = Legend.LegendForm.CIRCLE
    }

    /**
     * 设置曲线图数据
     */
    fun setScoreLineChartData(lotList: ArrayList<List<ScoreLineEntity.DataBean.LotBean>>) {
        //如果已有数据则清除数据重新获取
        if (lineChartView.data != null) {
            (lineChartView.data as LineData).clearValues()
        }
        //所有线条总集合
        val lineDataSets = LineData()
        // Each inner list becomes one line, with x as the year and y as the score. The legend name
        // is the lot_name of the list's last entry, so an empty list gives a line with no points
        // and no name.
        for (i in lotList.indices) {
            //获取每条线的数据 ，并塞入chart_entry
            val chart_entry = ArrayList<Entry>()
            var lineName = ""
            for (data in lotList[i]) {
                chart_entry.add(Entry(data.year.toFloat(), data.score.toFloat()))
                lineName = data.lot_name
            }
            //每条线的数据集合并进行 样式，名字等设置
            val lineDataSet = LineDataSet(chart_entry, lineName)
            //按线条序号设置颜色，再将线条塞进线条总集合
            when (i) {
                // Indices 0 to 8 each get their own colour, and every later line shares color_9.
                // With 11 lists, the lines at indices 9 and 10 look alike.
                0 -> initLineDataSet(lineDataSet,ContextCompat.getColor(context,R.color.color_001))
                1 -> initLineDataSet(lineDataSet,ContextCompat.getColor(context,R.color.color_002))
                2 -> initLineDataSet(lineDataSet,ContextCompat.getColor(context,R.color.color_003))
                3 -> initLineDataSet(lineDataSet,ContextCompat.getColor(context,R.color.color_004))
                4 -> initLineDataSet(lineDataSet,ContextCompat.getColor(context,R.color.color_005))
                5 -> initLineDataSet(lineDataSet,ContextCompat.getColor(context,R.color.color_006))
                6 -> initLineDataSet(lineDataSet,ContextCompat.getColor(context,R.color.color_007))
                7 -> initLineDataSet(lineDataSet,ContextCompat.getColor(context,R.color.color_008))
                8 -> initLineDataSet(lineDataSet,ContextCompat.getColor(context,R.color.color_009))
                else -> initLineDataSet(lineDataSet,ContextCompat.getColor(context,R.color.color_9))
            }
            lineDataSets.addDataSet(lineDataSet)
        }
        // Assigning new LineData replaces the emptied old object and makes the chart redraw;
        // animateY then grows the lines upward over 500 ms.
        lineChartView.data=lineDataSets
        //加载动画
        lineChartView.animateY(500)
    }

    /**
     * 设置曲线图数据
     */
    fun setHistoryScoreChartData(admissionEntries: ArrayList<Entry>) {
        //如果已有数据则清除数据重新获取
        if (lineChartView.data != null) {
            (lineChartView.data as LineData).clearValues()
        }
        //为一条线的数据集进行 样式，名字等设置
        val lineDataSet = LineDataSet(admissionEntries, "录取分数线")
        // The single line always uses color_FD6A55 and the fixed legend label above, whatever the
        // entries hold.
        initLineDataSet(lineDataSet, ContextCompat.getColor(context,R.color.color_FD6A55))
        //所有线条总集合
        lineChartView.data=LineData(lineDataSet)
        //加载动画
        lineChartView.animateY(500)
    }

    /**
     * 设置空的曲线图数据
     */
    fun setScoreChartEmptyData() {
        // clear() drops the data and redraws, so the no-data text set in initChartView shows. When
        // no data is set yet, nothing changes.
        if (lineChartView.data != null) {
           lineChartView.clear()
        }
    }
}
