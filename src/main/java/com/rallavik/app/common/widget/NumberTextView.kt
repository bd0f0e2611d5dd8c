/*
 * A TextView that, for text containing a slash, shows the part before the first slash large, bold
 * and in the color_FF6A53 color, and the slash with everything after it at a smaller size.
 */
package com.rallavik.app.common.widget

import android.content.Context
import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.widget.TextView

import com.rallavik.app.common.R

class NumberTextView : TextView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attr: AttributeSet) : super(context, attr)

    constructor(context: Context, attr: AttributeSet, defStyleAttr: Int) : super(
        context,
        attr,
        defStyleAttr
    )

    override fun setText(text: CharSequence?, type: BufferType?) {
        if (text != null && text.isNotEmpty()) {
            val ss = SpannableString(text)
            // For 3/10 the first slash is at index 1, so 3 gets the 25dp, colored and bold spans,
            // and /10 gets the 15dp span over indices 1 to 4.
            if (text.contains("/")) {
                val firstSlash = text.indexOf("/")
                // The true flag makes both sizes dip values rather than pixels.
                ss.setSpan(
                    AbsoluteSizeSpan(25, true),
                    0, firstSlash, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                )
                ss.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_FF6A53)),
                    0, firstSlash, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                )
                ss.setSpan(
                    StyleSpan(Typeface.BOLD),
                    0, firstSlash, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                )
                ss.setSpan(
                    AbsoluteSizeSpan(15, true),
                    firstSlash, text.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                )
            }
            // Text without a slash still goes through as an unstyled SpannableString.
            super.setText(ss, type)
        } else {
            // Null or empty text is passed on untouched.
            super.setText(text, type)
        }
    }
}
