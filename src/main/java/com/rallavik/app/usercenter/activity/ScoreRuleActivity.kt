/*
 * Shows the scoring rule text. On setup it wires the back button and requests the "score_rule"
 * config, and statusView moves from loading to either content or error. The request runs on the IO
 * scheduler, is bound to the activity lifecycle, and delivers on the main thread, so the views are
 * only touched there.
 */
package com.rallavik.app.usercenter.activity

import android.os.Bundle

import com.rallavik.app.common.base.BaseActivity
import com.rallavik.app.common.network.RetrofitHelper
import com.rallavik.app.common.network.RxGlobalErrorUtils
import com.rallavik.app.common.utils.CommonUtils
import com.rallavik.app.usercenter.R

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_score_rule.*

class ScoreRuleActivity : BaseActivity() {

    override fun setLayoutId(): Int = R.layout.activity_score_rule

    override fun initView(savedInstanceState: Bundle?) {
        toolbar.ivBack.setOnClickListener { finish() }

        getScoreRule()
    }

    private fun getScoreRule() {
        statusView.showLoading()
        // The key string picks which config entry the user-center API returns. On success its
        // value goes straight into tvRule. On failure the error state is shown and the error
        // message is toasted.
        RetrofitHelper.getUserCenterApi().getConfig("score_rule")
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle()).compose(RxGlobalErrorUtils.handleGlobalError(this))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                { result ->
                    statusView.showContent()
                    tvRule.text = result.data.value
                },
                { error ->
                    statusView.showError()
                    CommonUtils.toast(this, error.message)
                })
    }
}
