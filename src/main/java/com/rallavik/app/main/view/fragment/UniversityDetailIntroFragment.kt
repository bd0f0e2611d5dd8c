/*
 * Shows a college introduction string passed through newInstance arguments in a web text view. It
 * sends no request of its own. The presenter is created lazily only to satisfy the base class, and
 * the loading and error callbacks do nothing.
 */
package com.rallavik.app.main.view.fragment

import android.os.Bundle

import com.rallavik.app.common.base.BaseLazyLoadFragment
import com.rallavik.app.main.R
import com.rallavik.app.main.presenter.UniversityDetailPresenter
import kotlinx.android.synthetic.main.fragment_university_detail_intro.*

class UniversityDetailIntroFragment : BaseLazyLoadFragment<UniversityDetailPresenter>(){
    companion object {
        val COLLEGE_INTRO = "college_intro"
        fun newInstance(intro: String): UniversityDetailIntroFragment {
            return UniversityDetailIntroFragment().apply {
                arguments = Bundle().apply {
                    putString(COLLEGE_INTRO, intro)
                }
            }
        }
    }

    // Created only when initPresenter is first called.
    private val detailPresenter by lazy { UniversityDetailPresenter() }

    override fun setFragmentLayoutId(): Int {
        return R.layout.fragment_university_detail_intro
    }

    override fun initPresenter(): UniversityDetailPresenter {
        return detailPresenter
    }

    override fun initData() {
        arguments?.let {
            // A missing key passes an empty string, and with no arguments at all nothing is set.
            web_intro.setWebText(it.getString( COLLEGE_INTRO, ""))
        }
    }

    override fun showLoadingView() {
    }

    override fun hideLoadingView() {
    }

    override fun setRequestError(code: Int, msg: String) {
    }
}
