/*
 * Shows a confirmation screen whose only button closes it. Callers open it through the companion
 * startActivity, which passes no extras.
 */
package com.rallavik.app.main.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import com.rallavik.app.common.base.BaseActivity
import com.rallavik.app.main.R

class ApplySuccessActivity :BaseActivity() {
    override fun setLayoutId(): Int {
        return R.layout.activity_apply_success
    }
    companion object {
        fun startActivity(context: Context) {
            val intent = Intent(context, ApplySuccessActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Finishing returns the user to whatever screen started this one.
        findViewById<Button>(R.id.btn_sure).setOnClickListener {
            finish()
        }
    }
}
