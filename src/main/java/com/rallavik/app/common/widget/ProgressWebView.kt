/*
 * Shows page-load progress as a thin horizontal bar placed inside the WebView itself. The
 * constructor creates the bar and installs the inner chrome client, which fills the bar while
 * loading and hides it at 100. Scroll callbacks move the bar to the current scroll offset so it
 * stays at the visible top edge.
 */
package com.rallavik.app.common.widget

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import android.widget.AbsoluteLayout
import android.widget.LinearLayout
import android.widget.ProgressBar

/**
 *  带有ProgressBar的webview
 */
class ProgressWebView : WebView {
    private lateinit var mProgressBar: ProgressBar

    constructor(context: Context, attr: AttributeSet) : super(context, attr) {
        this.mProgressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
        // Full width and 8 pixels high.
        val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                8)
        this.mProgressBar.layoutParams = params
        this.addView(mProgressBar)
        this.webChromeClient = WebChromeClient()

    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        // Children of the WebView scroll with its content, so the bar is moved to the scroll
        // offset; without this it would scroll out of view.
        val params = mProgressBar.layoutParams as AbsoluteLayout.LayoutParams
        params.x = l
        params.y = t
        this.mProgressBar.layoutParams = params
        super.onScrollChanged(l, t, oldl, oldt)
    }

    inner class WebChromeClient : android.webkit.WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            if (newProgress == 100) {
                mProgressBar.visibility = GONE
            } else {
                if (mProgressBar.visibility == GONE)
                    mProgressBar.visibility = VISIBLE
                mProgressBar.progress = newProgress
            }
            super.onProgressChanged(view, newProgress)
        }
    }

}
