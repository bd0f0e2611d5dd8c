/*
 * Runs an MBTI or Holland questionnaire one question per ViewPager page, with the type taken from
 * the launching intent. initView sets the title, shows the loading state and asks the presenter
 * for topics. The presenter then calls back into setTestTopicData, setRequestError or the two
 * result setters. Each answer is stored through the same presenter instance. On the last question
 * the matching submit call runs, and the result callback opens its result screen and finishes this
 * one.
 */
package com.rallavik.app.main.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.rallavik.app.common.base.BaseMvpActivity
import com.rallavik.app.common.network.ErrorStatus
import com.rallavik.app.common.utils.CommonUtils
import com.rallavik.app.common.widget.MultipleStatusView
import com.rallavik.app.main.R
import com.rallavik.app.main.adapter.TestPagerAdapter
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.entity.HollandTestResultBean
import com.rallavik.app.main.entity.MBTITestResultBean
import com.rallavik.app.main.entity.TestTopicEntity
import com.rallavik.app.main.presenter.NatureTestPresenter
import kotlinx.android.synthetic.main.activity_nature_test_page.*

class NatureTestPageActivity : BaseMvpActivity<NatureTestPresenter>(), GaoKaoContract.INatureTestView {
  companion object {
    const val mbti = "mbti"
    const val holland = "holland"
    var TEST_TYPE: String = "TEST_TYPE"
    fun startActivity(context: Context, type: String) {
      val intent = Intent(context, NatureTestPageActivity::class.java)
      intent.putExtra(TEST_TYPE, type)
      context.startActivity(intent)
    }
  }

  // Starts as mbti but is overwritten in initView by the intent extra before any request is made.
  private var testType: String = mbti
  // createPresenter returns this same lazy instance, so the base class and the direct mPresenter
  // calls act on one presenter and its saved answers.
  private val mPresenter: NatureTestPresenter by lazy {
    NatureTestPresenter()
  }

  override fun setLayoutId(): Int {
    return R.layout.activity_nature_test_page
  }

  override fun createPresenter(): NatureTestPresenter {
    return mPresenter
  }

  override fun initView(savedInstanceState: Bundle?) {
    testType = intent.getStringExtra(NatureTestPageActivity.TEST_TYPE)
    toolbar_test_page.ivBack.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        finish()
      }
    })
    // There is no else branch, so an unknown type leaves the title unchanged but is still sent to
    // the presenter.
    when (testType) {
      NatureTestPageActivity.mbti -> {
        toolbar_test_page.tvTitle.text = "MBTI职业性格测评"
      }
      NatureTestPageActivity.holland -> {
        toolbar_test_page.tvTitle.text = "霍兰德职业兴趣评测"
      }
    }
    showLoadingView()
    mPresenter.requestTestTopicData(testType)
  }

  override fun showLoadingView() {
    status_view_test_page.showLoading()
  }

  override fun hideLoadingView() {
    // Switching to content only when another state is showing avoids resetting a view that is
    // already displaying pages.
    if (status_view_test_page.viewStatus != MultipleStatusView.STATUS_CONTENT) {
      status_view_test_page.showContent()
    }
  }

  override fun setRequestError(code: Int, msg: String) {
    // Once questions are on screen, a later failure such as a submit error keeps the pages visible
    // and only shows the toast.
    if (status_view_test_page.viewStatus != MultipleStatusView.STATUS_CONTENT) {
      when (code) {
        ErrorStatus.NETWORK_ERROR -> {
          status_view_test_page.showNoNetwork()
        }
        else -> {
          status_view_test_page.showError()
        }
      }
    }
    CommonUtils.toast(this, msg)
  }

  override fun setTestTopicData(testData: ArrayList<TestTopicEntity.DataBean>) {
    hideLoadingView()
    val mAdapter = TestPagerAdapter(this@NatureTestPageActivity, testData)
    vp_test_page.adapter = mAdapter
    // Keeping every page in memory means swiping back and forth never destroys and rebuilds a
    // question page.
    vp_test_page.offscreenPageLimit = testData.size
    mAdapter.setOnClickListener(object : TestPagerAdapter.IOnClickListener {
      override fun selectClick(position: Int, option: TestPagerAdapter.SelectOption) {
        // The answer is saved before any submit, so the final answer is included in the submitted
        // result.
        mPresenter.saveCurrentTestResult(position, option)
        // With 10 topics, position 9 gives 10 <= 10 and submits, while position 3 moves the pager
        // to page 4.
        if (testData.size <= position + 1) {
          when (testType) {
            mbti -> {
              mPresenter.submitMBTITestResult()
            }
            holland -> {
              mPresenter.submitHollandTestResult()
            }
          }
        } else {
          vp_test_page.currentItem = position + 1
        }
      }

      override fun lastClickListener(position: Int) {
        vp_test_page.currentItem = position - 1
      }

    })
  }

  override fun setMbtiTestResult(data: MBTITestResultBean) {
    // Finishing after opening the result screen means back from it does not return to the answered
    // test.
    MBTITestResultActivity.startActivity(this@NatureTestPageActivity, data)
    finish()
  }

  override fun setHollandTestResult(data: HollandTestResultBean) {
    HollandTestResultActivity.startActivity(this@NatureTestPageActivity, data)
    finish()
  }

}
