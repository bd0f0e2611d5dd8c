/*
 * Shows the about screen with the app's local version name. Each row tap opens the about-info,
 * feedback or terms activity, and the back icon closes the screen.
 */
package com.rallavik.app.usercenter.activity

import android.content.Context
import android.os.Bundle
import com.rallavik.app.common.base.BaseActivity
import com.rallavik.app.common.utils.CommonUtils
import com.rallavik.app.usercenter.R
import kotlinx.android.synthetic.main.activity_about_us.*
import org.jetbrains.anko.startActivity

/**
 * des:关于我们
 * <p>
 */
class AboutUsActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity<AboutUsActivity>()
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_about_us
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Prefixes the version name with V, so a local version of 1.2.0 is shown as V1.2.0.
        tvVersion.text = "V${CommonUtils.getLocalVersionName(this)}"
        toolbar.ivBack.setOnClickListener { finish() }
        llAboutUs.setOnClickListener {
            AboutUsInfoActivity.start(this)
        }
        llFeedback.setOnClickListener {
            FeedbackActivity.start(this)
        }
        llTermsOfService.setOnClickListener {
            TermsOfServiceActivity.start(this)
        }
        llVersion.setOnClickListener {
        }
    }
}
