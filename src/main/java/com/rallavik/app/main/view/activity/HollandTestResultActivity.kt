/*
 * Shows a finished Holland test: the result items go into a vertical list, and the same items
 * become points on a radar chart, one axis per result key. startActivity stores the result bean as
 * a serializable extra. initView reads it back and passes it to setHollandTestResultData. That
 * method runs initRadarChart first, because initRadarChart assigns the xAxis and yAxis fields that
 * the label formatter needs later. The retest button asks for confirmation in a dialog before
 * opening NatureTestSelectActivity.
 */
package com.rallavik.app.main.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager

import com.afollestad.materialdialogs.MaterialDialog
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.RadarData
import com.github.mikephil.charting.data.RadarDataSet
import com.github.mikephil.charting.data.RadarEntry
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.formatter.IValueFormatter
import com.rallavik.app.common.base.BaseActivity
import com.rallavik.app.main.R
import com.rallavik.app.main.adapter.HollandTestResultAdapter
import com.rallavik.app.main.entity.HollandTestResultBean
import kotlinx.android.synthetic.main.activity_holland_test_result.*

class HollandTestResultActivity : BaseActivity() {

    // Assigned only in initRadarChart; reading either one before that call throws
    // UninitializedPropertyAccessException.
    private lateinit var xAxis: XAxis
    private lateinit var yAxis: YAxis

    companion object {
        private var TEST_RESULT = "TEST_TYPE"

        /**
         * Puts the bean under the same key that initView reads, so HollandTestResultBean must be
         * Serializable for putExtra to accept it.
         */
        fun startActivity(context: Context, result: HollandTestResultBean) {
            val intent = Intent(context, HollandTestResultActivity::class.java)
            intent.putExtra(TEST_RESULT, result)
            context.startActivity(intent)
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_holland_test_result
    }

    override fun initView(savedInstanceState: Bundle?) {
        toolbar_test_result.ivBack.setOnClickListener {
            finish()
        }

        btn_test_again.setOnClickListener { againTest() }

        // Casting to a non-null type means that launching this screen without the extra from
        // startActivity throws here.
        val resultBean = intent.getSerializableExtra(TEST_RESULT) as HollandTestResultBean

        setHollandTestResultData(resultBean)
    }

    private fun initRadarChart() {
        xAxis = radarChart_holland_result.xAxis
        yAxis = radarChart_holland_result.yAxis

        //设置X轴坐标文字
        xAxis.textSize = 15f
        xAxis.textColor = ContextCompat.getColor(this, R.color.balck)
        xAxis.setDrawLabels(true)

        //设置Y轴坐标文字
        yAxis.setLabelCount(2)
        yAxis.textSize = 15f
        // A zero minimum makes every value scale from the chart centre instead of from the
        // smallest score.
        yAxis.axisMinimum = 0f
        yAxis.textColor = ContextCompat.getColor(this, R.color.balck)
        yAxis.setDrawLabels(false)

        //设置网格线

        radarChart_holland_result.webLineWidth = 1.5f
        radarChart_holland_result.webLineWidthInner = 1f
        radarChart_holland_result.webColor = ContextCompat.getColor(this, R.color.balck) //背景连接线
        radarChart_holland_result.webColorInner = ContextCompat.getColor(this, R.color.balck) //分割线


        radarChart_holland_result.description.isEnabled = false
        radarChart_holland_result.legend.isEnabled = false

        //设置是否可以触摸
        radarChart_holland_result.isTouchEnabled = false

        // Leaves a margin around the web so the 15f axis labels are not clipped.
        radarChart_holland_result.setExtraOffsets(10f, 10f, 10f, 10f)
    }

    private fun setHollandTestResultData(hollandResultData: HollandTestResultBean) {

        initRadarChart()

        rc_result_personality.layoutManager = LinearLayoutManager(this)

        // The items are added before the adapter is attached, so no change notification is needed.
        val dataList = ArrayList<HollandTestResultBean.ResultBean>()
        val adapter = HollandTestResultAdapter(dataList)
        dataList.addAll(hollandResultData.result)
        rc_result_personality.adapter = adapter

        val data = RadarData()
        val xStrings = ArrayList<String>()
        val entries = ArrayList<RadarEntry>()

        // Labels and entries are appended in the order of result, so label i names entry i on the
        // chart.
        hollandResultData.result.forEach {
            xStrings.add(it.key)

            when (it.key) {
                "S" -> {
                    entries.add(RadarEntry(hollandResultData.symbol.s))
                }
                "E" -> {
                    entries.add(RadarEntry(hollandResultData.symbol.e))
                }
                "R" -> {
                    entries.add(RadarEntry(hollandResultData.symbol.r))
                }
                "I" -> {
                    entries.add(RadarEntry(hollandResultData.symbol.i))
                }
                "C" -> {
                    entries.add(RadarEntry(hollandResultData.symbol.c))
                }
                "A" -> {
                    entries.add(RadarEntry(hollandResultData.symbol.a))
                }
            }

        }

        val set1 = RadarDataSet(entries, "")

        set1.color = ContextCompat.getColor(this, R.color.color_FF6A53)
        set1.fillColor = ContextCompat.getColor(this, R.color.color_FF6A53)

        set1.setDrawFilled(true)
        set1.fillAlpha = 155
        set1.valueTextSize = 12f
        set1.lineWidth = 2f

        // Point labels are truncated to whole numbers, e.g. a score of 7.8 is shown as "7".
        set1.valueFormatter = IValueFormatter { value, _, _, _ ->
            "${value.toInt()}"
        }

        data.addDataSet(set1)

        // The radar passes each axis index as a float; the modulo wraps it into range, so with 6
        // labels an index of 6 maps to label 0.
        xAxis.valueFormatter = IAxisValueFormatter { value, _ ->
            xStrings[(value % xStrings.size).toInt()]
        }

        radarChart_holland_result.data = data
        // Adds a 500 ms vertical animation; invalidate then redraws with the new data.
        radarChart_holland_result.animateY(500)
        radarChart_holland_result.invalidate()
    }

    // The dialog warns that retesting clears the current result. Cancel only dismisses it, while
    // confirm starts NatureTestSelectActivity and leaves this screen on the back stack.
    private fun againTest() {
        MaterialDialog.Builder(this).content("重新测试将会清空现有的测试结果")
                .contentColor(ContextCompat.getColor(this, R.color.balck))
                .negativeText("取消")
                .negativeColor(ContextCompat.getColor(this, R.color.balck))
                .onNegative { dialog, _ -> dialog.dismiss() }
                .positiveText("确定")
                .positiveColor(ContextCompat.getColor(this, R.color.color_FF6A53))
                .onPositive { _, _ ->
                    NatureTestSelectActivity.startActivity(this@HollandTestResultActivity)
                }.show()
    }
}
