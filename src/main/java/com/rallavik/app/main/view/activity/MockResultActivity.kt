/*
 * Shows the outcome of a mock volunteer submission, taking a list of VolunteerResultBean from the
 * launching intent. Each bean's result text becomes its own grey TextView in ll_mock_result, and
 * the same list is also handed to a header-topped adapter in rc_suggest. The back button closes
 * the screen, while "mock again" opens WriteVolunteerActivity and then closes this one.
 */
package com.rallavik.app.main.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.rallavik.app.common.base.BaseActivity
import com.rallavik.app.main.R
import com.rallavik.app.main.adapter.MockResultAdapter
import com.rallavik.app.main.entity.VolunteerResultBean
import kotlinx.android.synthetic.main.activity_mock_result.*

class MockResultActivity : BaseActivity() {
  private val suggestCollegeList = ArrayList<VolunteerResultBean>()
  // Built over the activity's own list, which this code never fills directly; rows reach the
  // adapter only through the addData call in initView.
  private val mockResultAdapter = MockResultAdapter(suggestCollegeList)

  override fun setLayoutId(): Int {
    return R.layout.activity_mock_result
  }

  override fun initView(savedInstanceState: Bundle?) {
    toolbar_mock_result.ivBack.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        finish()
      }
    })
    // Read under the same key that startActivity writes, so this screen expects to be opened
    // through the companion helper.
    val suggestReal = intent.getParcelableArrayListExtra<VolunteerResultBean>(MockResultActivity.VOLUNTEER_RESULT)
    for (real in suggestReal) {
      val textView = TextView(this@MockResultActivity)
      textView.setTextColor(ContextCompat.getColor(this@MockResultActivity, R.color.color_888888))
      // COMPLEX_UNIT_PX is needed because getDimension already returns pixels; passing it as sp
      // would scale the size a second time.
      textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.qb_px_15))
      textView.text = real.result
      ll_mock_result.addView(textView)
    }
    rc_suggest.layoutManager = LinearLayoutManager(this@MockResultActivity)
    rc_suggest.adapter = mockResultAdapter
    // Inflating with rc_suggest as parent but attachToRoot false gives the header RecyclerView
    // layout params without adding it to the list itself.
    mockResultAdapter.setHeaderView(LayoutInflater.from(this@MockResultActivity).inflate(R.layout.layout_suggest_college, rc_suggest, false))
    mockResultAdapter.addData(suggestReal)
    btn_mock_again.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        WriteVolunteerActivity.startActivity(this@MockResultActivity)
        // Finishing here means back from the new form skips this stale result.
        finish()
      }
    })
  }

  companion object {
    const val VOLUNTEER_RESULT = "VOLUNTEER_RESULT"
    fun startActivity(context: Context, result: ArrayList<VolunteerResultBean>) {
      val intent = Intent(context, MockResultActivity::class.java)
      intent.putParcelableArrayListExtra(MockResultActivity.VOLUNTEER_RESULT, result)
      context.startActivity(intent)
    }
  }

}
