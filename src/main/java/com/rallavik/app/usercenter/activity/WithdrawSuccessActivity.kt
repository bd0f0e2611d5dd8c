/*
 * Confirmation screen opened by WithdrawActivity after a successful withdrawal. It only shows its
 * layout and closes from either the back arrow or the finish button.
 */
package com.rallavik.app.usercenter.activity

import android.content.Context
import android.os.Bundle

import com.rallavik.app.common.base.BaseActivity
import com.rallavik.app.usercenter.R

import kotlinx.android.synthetic.main.activity_withdraw_success.*

import org.jetbrains.anko.startActivity

class WithdrawSuccessActivity : BaseActivity() {
    companion object {
        /**
         * Starts without extras, so no withdrawal details reach this screen.
         */
        fun start(context: Context) {
            context.startActivity<WithdrawSuccessActivity>()
        }
    }



    override fun setLayoutId(): Int {
        return R.layout.activity_withdraw_success
    }

    /**
     * Back and the finish button both close the screen.
     */
    override fun initView(savedInstanceState: Bundle?) {
        toolbar.ivBack.setOnClickListener { finish() }
        btnFinish.setOnClickListener { finish() }
    }
}
