/*
 * Static description screen whose only behaviour is a back button in its toolbar that closes it;
 * ShangXueMoneyActivity opens it when its direction text is tapped.
 */
package com.rallavik.app.usercenter.activity

import android.content.Context
import android.os.Bundle

import com.rallavik.app.common.base.BaseActivity
import com.rallavik.app.usercenter.R

import kotlinx.android.synthetic.main.activity_shang_xue_money_description.*

import org.jetbrains.anko.startActivity

class ShangXueMoneyDescriptionActivity : BaseActivity() {
    override fun setLayoutId(): Int {
        return R.layout.activity_shang_xue_money_description
    }

    override fun initView(savedInstanceState: Bundle?) {
        toolbar.ivBack.setOnClickListener { finish() }
    }

    companion object {
        fun start(context: Context) {
            context.startActivity<ShangXueMoneyDescriptionActivity>()
        }
    }
}
