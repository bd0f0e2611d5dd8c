/*
 * Displays a web page described by a VolunteerPathBean passed as an intent extra. Its desc becomes
 * the toolbar title and its url is loaded into the WebView. startActivity packs the bean under
 * REAL_PATH and initView reads it back with getSerializableExtra.
 */
package com.rallavik.app.main.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.rallavik.app.common.base.BaseActivity
import com.rallavik.app.main.R
import com.rallavik.app.main.entity.VolunteerPathBean
import kotlinx.android.synthetic.main.activity_web.*

class WebActivity : BaseActivity() {

    companion object {
        const val REAL_PATH = "REAL_PATH"
        fun startActivity(context: Context, path: VolunteerPathBean) {
            val intent = Intent(context, WebActivity::class.java)
            // The bean is stored through the Serializable overload, which is why initView reads it
            // with getSerializableExtra.
            intent.putExtra(REAL_PATH, path)
            context.startActivity(intent)
        }
    }
    override fun setLayoutId(): Int {
        return R.layout.activity_web
    }

    override fun initView(savedInstanceState: Bundle?) {
        toolbar_web.ivBack.setOnClickListener { finish() }
        val mPath = intent.getSerializableExtra(REAL_PATH) as VolunteerPathBean
        web_view.settings.run {
            javaScriptEnabled=true
            // Overview mode together with a wide viewport zooms the page out to fit the screen
            // width.
            loadWithOverviewMode=true
            useWideViewPort=true
            // Multiple-window support stays off so links that target a new window open in this page's view.
            setSupportMultipleWindows(false)
        }

        if (mPath!=null){
            toolbar_web.tvTitle.text=mPath.desc
            web_view.loadUrl(mPath.url)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The WebView is destroyed when the activity ends so its resources are released.
        web_view?.let {
            web_view.destroy()
        }
    }
}
