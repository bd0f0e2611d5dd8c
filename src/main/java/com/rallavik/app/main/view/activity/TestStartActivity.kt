/*
 * Shows an intro screen for one of two career tests, chosen by a string extra, and then opens the
 * test page with the matching key. The companion's startActivity stores the type under TEST_TYPE,
 * and initView reads it back to set the title and route the start button.
 */
package com.rallavik.app.main.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.rallavik.app.common.base.BaseActivity
import com.rallavik.app.main.R
import kotlinx.android.synthetic.main.activity_test_start.*

class TestStartActivity : BaseActivity() {
    companion object {
        /**
         * These strings are both the extra's value and the keys compared in initView, so callers
         * must pass MBTI or HOLLANDER exactly.
         */
        val TEST_TYPE = "TEST_TYPE"
        val MBTI = "MBTI职业测评"
        val HOLLANDER = "霍兰德职业测评"

        fun startActivity(context: Context, type: String) {
            val intent = Intent(context, TestStartActivity::class.java)
            intent.putExtra(TEST_TYPE, type)
            context.startActivity(intent)
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_test_start
    }

    override fun initView(savedInstanceState: Bundle?) {
        val type = intent.getStringExtra(TEST_TYPE)//传过来的type值
        toolbar_test_start.ivBack.setOnClickListener { finish() }
        // Any other type leaves the layout's default title in place.
        if (type == MBTI) {
            toolbar_test_start.tvTitle.text = "MBTI职业性格测评"
        } else if (type == HOLLANDER) {
            toolbar_test_start.tvTitle.text = "霍兰德职业兴趣评测"
        }
        btn_start_test.setOnClickListener {
            // For example, MBTI maps to "mbti" and HOLLANDER to "holland". An unmatched type
            // starts nothing, yet the screen still closes.
            when(type){
                MBTI->{
                    NatureTestPageActivity.startActivity(this,"mbti")
                }
                HOLLANDER->{
                    NatureTestPageActivity.startActivity(this,"holland")
                }
            }
            // Finishing here means Back from the test page skips this intro.
            finish()
        }

    }

}
