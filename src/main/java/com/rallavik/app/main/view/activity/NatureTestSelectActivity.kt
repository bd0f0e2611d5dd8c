/*
 * Offers a choice between the MBTI and Holland tests, opening TestStartActivity with the matching
 * constant. This screen stays open underneath, so back from the test start returns here.
 */
package com.rallavik.app.main.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.rallavik.app.common.base.BaseActivity
import com.rallavik.app.main.R
import kotlinx.android.synthetic.main.activity_nature_test_select.*

class NatureTestSelectActivity : BaseActivity() {
  companion object {
    fun startActivity(context: Context) {
      context.startActivity(Intent(context, NatureTestSelectActivity::class.java))
    }
  }


  override fun setLayoutId(): Int {
    return R.layout.activity_nature_test_select
  }

  override fun initView(savedInstanceState: Bundle?) {
    toolbar_test.ivBack.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        finish()
      }
    })
    // The type constants come from TestStartActivity, not NatureTestPageActivity. Any mapping onto
    // the mbti or holland strings happens outside this file.
    iv_mbti_test.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        TestStartActivity.startActivity(this@NatureTestSelectActivity, TestStartActivity.MBTI)
      }
    })
    iv_hollander_test.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        TestStartActivity.startActivity(this@NatureTestSelectActivity, TestStartActivity.HOLLANDER)
      }
    })
  }

}
