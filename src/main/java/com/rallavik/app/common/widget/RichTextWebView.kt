/*
 * Displays an HTML fragment by wrapping it in a full page whose viewport is fixed to the device
 * width and whose images are scaled down to fit. The shared init runs from every constructor. It
 * enables JavaScript and DOM storage, prefers cached content over the network and hides both
 * scrollbars. setWebText then loads the wrapped page.
 */
package com.rallavik.app.common.widget

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 *描述:富文本Webview
 */
class RichTextWebView:WebView{
    constructor(context: Context): super(context){
        init(context)
    }
    constructor(context: Context, attributeSet: AttributeSet): super(context, attributeSet){
        init(context)
    }
    constructor(context: Context, attributeSet: AttributeSet, def:Int): super(context, attributeSet, def){
        init(context)
    }
    private fun init(context: Context){
        settings.javaScriptEnabled = true
        settings.builtInZoomControls = false
        // Cached resources are used whenever present, even if stale, and the network only when
        // they are missing.
        settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        settings.domStorageEnabled = true
        settings.setAppCacheEnabled(true) //允许应用缓存功能
        settings.blockNetworkImage = false
        this.isHorizontalScrollBarEnabled = false
        this.setVerticalScrollbarOverlay(false)
        this.isVerticalScrollBarEnabled = false
        setHorizontalScrollbarOverlay(false)
    }

    fun setWebText(content:String){
        // With a null base URL, relative links in the content have no page address to resolve
        // against.
        loadDataWithBaseURL(null, getHtmlData(content), "text/html","utf-8",null)
    }
    private fun getHtmlData(content:String):String{
        return "<html><head>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">"+
                "<style>img{max-width: 100%; width:auto; height:auto;}</style>"+
                "</head><body>" +
                content + "</body></html>"
    }

    val webClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            view?.loadUrl("javascript:App.resize(document.body.getBoundingClientRect().height)")
            super.onPageFinished(view, url)
        }
    }
}
