/*
 * A TextView that puts a ¥ sign before any non-empty text and sizes the sign and the amount
 * separately with absolute-size spans; the two sizes come from XML attributes read in the
 * two-argument constructor.
 */
package com.rallavik.app.common.widget

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.util.AttributeSet
import android.widget.TextView

import com.rallavik.app.common.R

class MoneyTextView : TextView {
    //文字大小
    private var moneyTextSize: Float = 0F

    //符号大小
    private var moneySymbolSize: Float = 0F

    constructor(context: Context) : super(context)


    constructor(context: Context, attr: AttributeSet) : super(context, attr) {
        val ta = context.obtainStyledAttributes(attr, R.styleable.MoneyTextView)
        // The default multiplies by density to turn 18dp into pixels, matching what getDimension
        // returns for a dimension attribute.
        moneyTextSize = ta.getDimension(R.styleable.MoneyTextView_moneyTextSize, 18F * context.resources.displayMetrics.density)
        moneySymbolSize = ta.getDimension(R.styleable.MoneyTextView_moneySymbolSize, 13F * context.resources.displayMetrics.density)
        ta.recycle()
        // The super constructor already ran the overriding setText with both sizes still 0, so the
        // text now begins with the sign; dropping that first character and setting again reapplies
        // the real sizes, e.g. XML text 12.50 becomes ¥12.50 with a 13dp sign and an 18dp amount
        // by default.
        if (text.isNotEmpty()) setText(text.subSequence(1, text.length))
    }

    constructor(context: Context, attr: AttributeSet, defStyleAttr: Int) : super(
        context,
        attr,
        defStyleAttr
    )

    override fun setText(text: CharSequence?, type: BufferType?) {
        if (text != null && text.length != 0) {
            val finalText = "\u00a5$text"
            val ss = SpannableString(finalText)
            // Sizes are in pixels because of the false flag; the default 13 is scaled to 13dp
            // when read as a dimension.
            ss.setSpan(
                AbsoluteSizeSpan(moneySymbolSize.toInt(), false),
                0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            ss.setSpan(
                AbsoluteSizeSpan(moneyTextSize.toInt(), false),
                1, finalText.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            super.setText(ss, type)
        } else {
            super.setText(text, type)
        }
    }
}
