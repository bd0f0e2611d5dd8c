/*
 * Shows the service terms, fetched from the user-center API with the key "service_info" and
 * rendered as HTML. initView hooks up the back arrow and starts the request at once. statusView
 * goes from loading to content on success, or to its error state with a toast on failure.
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

import kotlinx.android.synthetic.main.activity_terms_of_service.*

import org.jetbrains.anko.startActivity

class TermsOfServiceActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity<TermsOfServiceActivity>()
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_terms_of_service

    }

    override fun initView(savedInstanceState: Bundle?) {
        toolbar.ivBack.setOnClickListener { finish() }
        getAboutUsInfo()
    }

    /**
     * The call runs on the IO scheduler and is tied to the activity lifecycle, so it is disposed
     * when the screen goes away. Results come back on the main thread because both callbacks touch
     * views.
     */
    private fun getAboutUsInfo() {
        statusView.showLoading()
        RetrofitHelper.getUserCenterApi()
            .getAboutUsInfo("service_info")
            .subscribeOn(Schedulers.io())
            .compose(bindToLifecycle())
            .compose(RxGlobalErrorUtils.handleGlobalError(this))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    statusView.showContent()
                    tvInfo.text = Html.fromHtml(it.data)
                },
                {
                    statusView.showError()
                    CommonUtils.toast(this, it.message)
                }
            )
    }
}
