package com.rallavik.app.chat.adapter

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.rallavik.app.chat.R

/** The keyboard bar's "more" panel: its one app is sending pictures (R.id.ivSendImage). */
class SimpleAppsGridView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    /**
     * Attaching to this frame makes the layout's views its children, so R.id.ivSendImage is found
     * through this view.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.chat_apps_grid_view, this, true)
    }
}
