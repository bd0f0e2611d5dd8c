package com.rallavik.app.common.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout

import com.rallavik.app.common.R

class HotLimitView : LinearLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attr: AttributeSet) : super(context, attr)
    constructor(context: Context, attr: AttributeSet, def: Int) : super(context, attr, def)

    /**
     * Shows one icon per step of 1000 up to 5000: lit when reached,
     * half lit when less than one step away, otherwise dark.
     */
    fun setLimit(viewCount: Int) {
        // Old icons are removed first, so repeated calls never pile up more than five.
        if (childCount > 0) {
            clearLimitView()
        }
        // All five icons share one LayoutParams with a 12px right margin.
        val p = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        p.setMargins(0, 0, 12, 0)
        orientation = HORIZONTAL
        // Five steps: 1000, 2000, 3000, 4000, 5000. For a view count of 2500: lit, lit, half, dark, dark.
        for (i in 1000..5000 step 1000) {
            if (i <= viewCount) {
                val iv = ImageView(context)
                iv.layoutParams = p
                iv.setImageResource(R.mipmap.icon_hot_limit_light)
                addView(iv)
            } else if (i - viewCount < 1000 && i - viewCount != 0){
                val iv = ImageView(context)
                iv.layoutParams = p
                iv.setImageResource(R.mipmap.icon_hot_limit_light_half)
                addView(iv)
            } else {
                val iv = ImageView(context)
                iv.layoutParams = p
                iv.setImageResource(R.mipmap.icon_hot_limit_dark)
                addView(iv)
            }
        }
    }

    fun clearLimitView() {
        this.removeAllViews()
    }

}
