/*
 * Builds score tables in code inside a rounded card: a header row of title cells, then body rows
 * of equal-width text cells separated by divider drawables. Both public setters clear the card and
 * rebuild the whole table from the given list. setAdmissionScoreLineData makes one row per batch
 * with one cell per year. setCollegeHistoryScoreLineData makes a fixed five-column table with one
 * row per score line. The private create* helpers only build and style views, and the setters nest
 * them as outer column, header row, inner column, body rows.
 */
package com.rallavik.app.main.widget

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.rallavik.app.main.R
import com.rallavik.app.main.entity.v2.BatchBean
import com.rallavik.app.main.entity.v2.YearScoreBean

class ScoreTableView : CardView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context = context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Flat card with corner radius from resources; only the two-argument constructor calls this.
     */
    private fun init(context: Context) {
        cardElevation = 0f
        radius = context.resources.getDimension(R.dimen.qb_px_10)
    }

    private fun createOuterLinearLayout(): LinearLayout {
        val outerLayout = LinearLayout(context)
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        outerLayout.layoutParams = lp
        outerLayout.orientation = LinearLayout.VERTICAL
        return outerLayout
    }

    /**
     * Holds the body rows; SHOW_DIVIDER_MIDDLE draws the vertical-divider drawable between rows
     * but not above the first or below the last.
     */
    private fun createInnerLinearLayout(): LinearLayout {
        val innerLayout = LinearLayout(context)
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        innerLayout.layoutParams = lp
        innerLayout.orientation = LinearLayout.VERTICAL
        innerLayout.dividerDrawable =
            ContextCompat.getDrawable(context, R.drawable.divider_vertical_score_line)
        innerLayout.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        return innerLayout
    }

    /**
     * Header row whose cells are split by the horizontal-divider drawable, the same one used for
     * body rows, so header and body dividers line up.
     */
    private fun createTitleLinearLayout(): LinearLayout {
        val titleLayout = LinearLayout(context)
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        );
        titleLayout.layoutParams = lp
        titleLayout.orientation = LinearLayout.HORIZONTAL
        titleLayout.dividerDrawable =
            ContextCompat.getDrawable(context, R.drawable.divider_horizontal_score_line)
        titleLayout.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        return titleLayout
    }

    private fun createRowLinearLayout(): LinearLayout {
        val rowLayout = LinearLayout(context)
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        rowLayout.layoutParams = lp
        rowLayout.orientation = LinearLayout.HORIZONTAL
        rowLayout.dividerDrawable =
            ContextCompat.getDrawable(context, R.drawable.divider_horizontal_score_line)
        rowLayout.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        return rowLayout
    }

    /**
     * Width 0 with weight 1 splits the row evenly, so a row of five cells gives each cell one
     * fifth of the width.
     */
    private fun createContentTextView(showText: String) :TextView {
        val contentTextView = TextView(context)
        val height = context.resources.getDimensionPixelSize(R.dimen.qb_px_34)
        val lp = LinearLayout.LayoutParams(
            0,
            height
            , 1f
        )
        contentTextView.layoutParams = lp
        contentTextView.setTextColor(ContextCompat.getColor(context, R.color.color_FC5242))
        contentTextView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_FFEBE9))
        contentTextView.gravity = Gravity.CENTER
        contentTextView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            context.resources.getDimension(R.dimen.qb_px_14)
        )
        contentTextView.text = showText
        return contentTextView
    }

    /**
     * Same size as a content cell but with its own background color, marking the batch label in
     * the first column of each admission row.
     */
    private fun createLeftRowTextView(showText: String): TextView {
        val leftRowTextView = TextView(context)
        val height = context.resources.getDimensionPixelSize(R.dimen.qb_px_34)
        val lp = LinearLayout.LayoutParams(
            0,
            height,
            1f
        )
        leftRowTextView.layoutParams = lp
        leftRowTextView.setTextColor(ContextCompat.getColor(context, R.color.color_FC5242))
        leftRowTextView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_FED9D5))
        leftRowTextView.gravity = Gravity.CENTER
        leftRowTextView.text = showText
        leftRowTextView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            context.resources.getDimension(R.dimen.qb_px_14)
        )
        return leftRowTextView
    }

    /**
     * Taller header cell; isFirst is checked before isLast, so a cell flagged as both gets the
     * left rounded shape, and middle cells get a flat color.
     */
    private fun createTitleTextView(showText: String,isFirst:Boolean,isLast:Boolean): TextView {
        val titleTextView = TextView(context)
        val height = context.resources.getDimensionPixelSize(R.dimen.qb_px_44)
        val lp = LinearLayout.LayoutParams(
            0,
            height,
            1f
        )
        titleTextView.layoutParams = lp
        titleTextView.setTextColor(ContextCompat.getColor(context, R.color.white))
        if(isFirst){
            titleTextView.setBackgroundResource(R.drawable.admission_score_title_left_shape)
        }else if(isLast){
            titleTextView.setBackgroundResource(R.drawable.admission_score_title_right_shape)
        }else{
            titleTextView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_FF6A53))
        }
        titleTextView.gravity = Gravity.CENTER
        titleTextView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            context.resources.getDimension(R.dimen.qb_px_14)
        )
        titleTextView.text = showText
        return titleTextView
    }

    /**
     * Empty batchData shows only the empty layout, with no header row.
     */
    fun setAdmissionScoreLineData(batchData: List<BatchBean>){
        // Header is the fixed label cell followed by one cell per year; with 3 years it has 4
        // cells and only the third year gets the right shape, with none it has only the label.
        fun yearTitles(yearData: List<YearScoreBean>):LinearLayout{
            val titleRow = createTitleLinearLayout()
            // 添加标题
            val yearBatchTV = createTitleTextView("年份/批次",true,false)
            titleRow.addView(yearBatchTV)
            yearData.forEachIndexed { index, yearScoreBean ->
                if(index + 1 == yearData.size) {
                    titleRow.addView(createTitleTextView(yearScoreBean.year?:"--",false,true))
                }else {
                    titleRow.addView(createTitleTextView(yearScoreBean.year?:"--",false,false))
                }
            }
            return titleRow
        }
        // One row per batch: the batch label, then one score cell per entry in this batch's own
        // year_data, with null scores shown as "--".
        fun rowBuilder(itemData :List<YearScoreBean>,batchText:String):LinearLayout {
            val itemRowLayout = createRowLinearLayout()
            val batchTextView = createLeftRowTextView(batchText)
            itemRowLayout.addView(batchTextView)
            for (index in 0..itemData.size-1) {
                var scoreTextView = createContentTextView(itemData[index].score?:"--")
                itemRowLayout.addView(scoreTextView)
            }
            return itemRowLayout
        }
        // Old views are removed first, so calling a setter again replaces the table instead of
        // stacking a second one.
        if(childCount > 0) removeAllViews(); // 清空
        val outerLayout = createOuterLinearLayout()
        if(batchData.isEmpty()){
            // Inflated against this card so its layout params resolve, but not attached here; it
            // is added to the outer layout instead.
            val emptyView = LayoutInflater.from(context).inflate(R.layout.empty_table_no_score_line, this, false)
            outerLayout.addView(emptyView)
        }else{
            // Header years come only from the first batch; every later row adds cells from its own
            // year_data, in the same order the header assumes.
            val yearData = batchData[0].year_data
            outerLayout.addView(yearTitles(yearData))
            // 构造里面的数据
            val infoRegionLayout = createInnerLinearLayout()
            for (index in 0..batchData.size-1) {
                val recordYearData = batchData[index].year_data
                val batchText = batchData[index].batch
                val itemRowLayout = rowBuilder(recordYearData,batchText)
                infoRegionLayout.addView(itemRowLayout)
            }
            outerLayout.addView(infoRegionLayout)
        }
        addView(outerLayout)
    }

    fun setCollegeHistoryScoreLineData(data: kotlin.collections.List<com.rallavik.app.main.entity.v2.CollegeScoreLine>){
        // Five fixed titles: the first gets the left shape, the fifth the right shape, and the
        // three in between a flat color.
        fun titleRow() :LinearLayout{
            // 先加一个head
            val head = createTitleLinearLayout()
            // 初始化数据
            val titles = arrayOf("年份/批次","平均分","最低分","最高分","省控分")
            titles.forEachIndexed { index, s ->
                if(index == 0) {head.addView(createTitleTextView(s,true,false))}
                else if(index + 1 == titles.size) {head.addView(createTitleTextView(s,false,true))}
                else {head.addView(createTitleTextView(s,false,false))}
            }
            return head
        }
        // Cells follow the title order: type, average, minimum, maximum, provincial line, each
        // shown as "--" when null.
        fun rowBuilder(itemData :com.rallavik.app.main.entity.v2.CollegeScoreLine):LinearLayout {
            val itemRowLayout = createRowLinearLayout()
            // Type sits in a content cell, not a left-label cell, so this first column is styled
            // like the score cells.
            val typeTextView = createContentTextView(itemData.type?:"--")
            val avgTextView = createContentTextView(itemData.avg?:"--")
            val minTextView = createContentTextView(itemData.min?:"--")
            val maxTextView = createContentTextView(itemData.max?:"--")
            val province_lineTextView = createContentTextView(itemData.province_line?:"--")
            itemRowLayout.addView(typeTextView)
            itemRowLayout.addView(avgTextView)
            itemRowLayout.addView(minTextView)
            itemRowLayout.addView(maxTextView)
            itemRowLayout.addView(province_lineTextView)
            return itemRowLayout
        }
        // Same clearing step as the admission table, so the two setters can be called on one card
        // one after the other.
        if(childCount > 0) removeAllViews(); // 清空
        val outerLayout = createOuterLinearLayout()
        outerLayout.addView(titleRow())
        val infoRegionLayout = createInnerLinearLayout()
        // Unlike the admission table, the header stays when the list is empty and the empty layout
        // goes into the body area under it.
        if(data.isEmpty()){
            val emptyView = LayoutInflater.from(context).inflate(R.layout.empty_table_no_score_line, this, false)
            infoRegionLayout.addView(emptyView)
        }else{
            data.forEach {
                infoRegionLayout.addView(rowBuilder(it))
            }
        }
        outerLayout.addView(infoRegionLayout)
        // Only the outer column is added to the card, so the card always holds exactly one child
        // after either setter.
        addView(outerLayout)
    }
}
