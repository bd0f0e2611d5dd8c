/*
 * Builds small centered TextView tags and colours them from four fixed text colour and background
 * pairs. A caller creates a tag with either createTagTextView overload, then calls setTextTagColor
 * with the tag's index to cycle the colours, or setSingleTextTagColor for the first pair.
 */
package com.rallavik.app.main.utils

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView
import com.rallavik.app.main.R

object TagUtils {
    /**
     * 生成文字标签
     */
    fun createTagTextView(context: Context): TextView {
        return TextView(context).apply {
            // Padding is in raw pixels, so it does not scale with screen density.
            setPadding(8, 2, 8, 2)
            // getDimension already returns pixels, so the size is set in the PX unit to avoid
            // scaling it twice.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.qb_px_11))
            gravity = Gravity.CENTER
        }
    }

    fun createTagTextView(context: Context, id: Int): TextView {
        return TextView(context).apply {
            setPadding(8, 2, 8, 2)
            // The id must name a dimension resource, or getDimension throws
            // Resources.NotFoundException.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(id))
            gravity = Gravity.CENTER
        }
    }

    /**
     * 设置不同的颜色
     */
    fun setTextTagColor(context: Context, tv: TextView, position: Int) {
        // Position 5 gives remainder 1, the second pair. A negative position gives a negative
        // remainder that matches no branch, which leaves the view unchanged.
        when (position % 4) {
            0 -> {
                tv.setTextColor(ContextCompat.getColor(context, R.color.color_FF6A53))
                tv.setBackgroundResource(R.drawable.tv_college_tag_1_shape)
            }
            1 -> {
                tv.setTextColor(ContextCompat.getColor(context, R.color.color_3ECC5B))
                tv.setBackgroundResource(R.drawable.tv_college_tag_2_shape)
            }
            2 -> {
                tv.setTextColor(ContextCompat.getColor(context, R.color.color_ED9630))
                tv.setBackgroundResource(R.drawable.tv_college_tag_3_shape)
            }
            3 -> {
                tv.setTextColor(ContextCompat.getColor(context, R.color.color_5F97F4))
                tv.setBackgroundResource(R.drawable.tv_college_tag_4_shape)
            }
        }
    }

    fun setSingleTextTagColor(context: Context, tv: TextView) {
        // Uses the same pair as remainder 0 in setTextTagColor.
        tv.setTextColor(ContextCompat.getColor(context, R.color.color_FF6A53))
        tv.setBackgroundResource(R.drawable.tv_college_tag_1_shape)
    }
}
