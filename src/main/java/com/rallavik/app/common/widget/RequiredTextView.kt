/*
 * Shows its text with a trailing asterisk in its own foreground color, to mark a required field.
 */
package com.rallavik.app.common.widget

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.widget.TextView

/**
 *描述:带*号的text
 */
class RequiredTextView:TextView{
    constructor(context: Context): super(context)
    constructor(context: Context, attr: AttributeSet): super(context, attr)
    constructor(context: Context, attr: AttributeSet, defStyleAttr: Int): super(context, attr, defStyleAttr)

    override fun setText(text: CharSequence?, type: BufferType?) {
        // Null or empty text is passed through unchanged, so a cleared view shows no lone
        // asterisk.
        if (text.isNullOrEmpty()){
            super.setText(text, type)
        }else{
            val finalText = "$text*"
            val builder = SpannableStringBuilder(finalText)
            // The span covers only the appended character: for "Name" the final text is "Name*"
            // and the span runs from 4 to 5.
            builder.setSpan(ForegroundColorSpan(Color.parseColor("#FF6A53")), finalText.length - 1, finalText.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            super.setText(builder, type)
        }
    }

}
