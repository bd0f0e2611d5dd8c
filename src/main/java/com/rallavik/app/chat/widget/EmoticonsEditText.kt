package com.rallavik.app.chat.widget

import android.content.Context
import android.support.v7.widget.AppCompatEditText
import android.util.AttributeSet

/** The chat's input box; tells a listener when its size changes (a new line, the keyboard). */
class EmoticonsEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    interface OnSizeChangedListener {
        fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int)
    }

    private var onSizeChangedListener: OnSizeChangedListener? = null

    fun setOnSizeChangedListener(listener: OnSizeChangedListener?) {
        onSizeChangedListener = listener
    }

    /**
     * The listener hears every change after the view has taken it, including the first layout from
     * an old size of 0 by 0.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        onSizeChangedListener?.onSizeChanged(w, h, oldw, oldh)
    }
}
