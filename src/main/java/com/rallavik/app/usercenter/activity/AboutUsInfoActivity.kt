/*
 * Fetches the about-us text from the user-center API under the "about_us" key and renders it as
 * HTML. A status view switches from loading to content on success, or to error on failure, and a
 * failure also raises a toast with the error message.
 */
package com.rallavik.app.usercenter.activity

import android.content.Context
import android.os.Bundle
import android.text.Html
import com.rallavik.app.common.base.BaseActivity
import com.rallavik.app.common.network.RetrofitHelper
import com.rallavik.app.common.network.RxGlobalErrorUtils
import com.rallavik.app.common.utils.CommonUtils
import com.rallavik.app.usercenter.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_about_us_info.*
import org.jetbrains.anko.startActivity

/**
 * des:关于我们的详情
 * <p>
 */
class AboutUsInfoActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity<AboutUsInfoActivity>()
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_about_us_info
    }

    override fun initView(savedInstanceState: Bundle?) {
        toolbar.ivBack.setOnClickListener {
            finish()
        }
        // Starts the load as soon as the toolbar is wired up.
        getAboutUsInfo()
    }

    private fun getAboutUsInfo() {
        statusView.showLoading()
        // The request runs on the IO scheduler and is composed with bindToLifecycle and the global
        // error handler. Results then move to the main thread, because the subscribe callbacks
        // touch views.
        RetrofitHelper.getUserCenterApi().getAboutUsInfo("about_us")
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .compose(RxGlobalErrorUtils.handleGlobalError(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    statusView.showContent()
                    // Html.fromHtml turns the markup in the returned data into styled text for the
                    // TextView.
                    tvInfo.text = Html.fromHtml(it.data)
                }, {
                    statusView.showError()
                    // The error state stays shown, and the message is also toasted.
                    CommonUtils.toast(this, it.message)
                })
    }
}
