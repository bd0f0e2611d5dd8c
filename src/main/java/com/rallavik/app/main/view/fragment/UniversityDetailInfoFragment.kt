/*
 * Shows one of two paged lists for a college, either news or majors, picked by the type given to
 * newInstance. initData reads the arguments and wires the matching adapter with an empty view, an
 * item click that opens a detail activity, and a load-more hook. It then asks the presenter for
 * the first page. The presenter answers through the view callbacks: the list setters append a page
 * and settle the load-more state, the failure setters mark load-more failed, and the loading and
 * error callbacks switch the status view. Every instance builds both adapters, but only the one
 * matching fragmentType is attached.
 */
package com.rallavik.app.main.view.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View

import com.rallavik.app.common.base.BaseLazyLoadFragment
import com.rallavik.app.common.entity.MajorBean
import com.rallavik.app.common.utils.CommonUtils
import com.rallavik.app.common.widget.MultipleStatusView
import com.rallavik.app.main.R
import com.rallavik.app.main.adapter.CollegeMajorAdapter
import com.rallavik.app.main.adapter.CollegeNewsAdapter
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.entity.NewsBean
import com.rallavik.app.main.presenter.UniversityDetailInfoPresenter
import com.rallavik.app.main.view.activity.MajorDetailActivity
import com.rallavik.app.main.view.activity.NewsOrNoticeDetailActivity
import kotlinx.android.synthetic.main.fragment_detail_info.*

class UniversityDetailInfoFragment : BaseLazyLoadFragment<UniversityDetailInfoPresenter>(), GaoKaoContract.IUniversityDetailInfoView {
    companion object {
        const val FRAGMENT_TYPE = "FRAGMENT_TYPE"
        const val COLLEGE_ID = "COLLEGE_ID"
        const val COLLEGE_MAJOR = 1
        const val COLLEGE_NEWS = 2
        /**
         * Type should be COLLEGE_MAJOR or COLLEGE_NEWS. Any other value leaves initData with no
         * adapter attached and no request sent.
         */
        fun newInstance(type: Int, collegeId: Int): UniversityDetailInfoFragment {
            return UniversityDetailInfoFragment().apply {
                arguments = Bundle().apply {
                    putInt(FRAGMENT_TYPE, type)
                    putInt(COLLEGE_ID, collegeId)
                }
            }
        }
    }

    private val mPresenter by lazy { UniversityDetailInfoPresenter() }
    private val newslist = ArrayList<NewsBean>()
    private val majorList = ArrayList<MajorBean>()
    // Each adapter is built over its list at field init, so appended pages become the data that
    // the click handlers index by position.
    private val newsAdapter = CollegeNewsAdapter(newslist)
    private val majorAdapter = CollegeMajorAdapter(majorList)
    // Stays 0 until initData reads the arguments, and 0 matches neither list constant.
    private var fragmentType = 0
    private var collegeId = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts in the loading state; hideLoadingView or setRequestError later replaces it.
        showLoadingView()
    }

    override fun setFragmentLayoutId(): Int {
        return R.layout.fragment_detail_info
    }

    override fun initPresenter(): UniversityDetailInfoPresenter {
        return mPresenter
    }

    override fun initData() {
        arguments?.let {
            // A missing key falls back to 0 for both values.
            fragmentType = it.getInt(FRAGMENT_TYPE, 0)
            collegeId = it.getInt(COLLEGE_ID, 0)
        }
        rc_detail_info.layoutManager = LinearLayoutManager(activity)
        when(fragmentType) {
            COLLEGE_NEWS -> {
                rc_detail_info.adapter = newsAdapter
                newsAdapter.setEmptyView(LayoutInflater.from(activity).inflate(R.layout.empty_view, rc_detail_info,false))
                // Position indexes every page appended so far, not just the latest one.
                newsAdapter.setOnItemClickListener { adapter, view, position ->
                    NewsOrNoticeDetailActivity.startActivity(activity, "COLLEGE_NEWS", newsAdapter.data[position].id)
                }
                // Load-more repeats the first-page call with only collegeId, so this fragment
                // keeps no page position of its own.
                newsAdapter.setOnLoadMoreListener({
                    mPresenter.getCollegeDetailNewsList(collegeId)
                }, rc_detail_info)
                // First page request; its result arrives in setCollegeNewsList or
                // setCollegeNewsListLoadFail.
                mPresenter.getCollegeDetailNewsList(collegeId)
            }
            COLLEGE_MAJOR -> {
                rc_detail_info.adapter = majorAdapter
                majorAdapter.setEmptyView(LayoutInflater.from(activity).inflate(R.layout.empty_view, rc_detail_info,false))
                majorAdapter.setOnItemClickListener { adapter, view, position ->
                    MajorDetailActivity.startActivity(activity, majorAdapter.data[position].id)
                }
                majorAdapter.setOnLoadMoreListener({
                    mPresenter.getCollegeDetailMajorList(collegeId)
                }, rc_detail_info)
                mPresenter.getCollegeDetailMajorList(collegeId)
            }
        }
    }

    override fun showLoadingView() {
        status_detail_info.showLoading()
    }

    override fun hideLoadingView() {
        // status 0 is the content state
        if (status_detail_info.viewStatus != MultipleStatusView.STATUS_CONTENT) {
            status_detail_info.showContent()
        }
    }

    override fun setRequestError(code: Int, msg: String) {
        // Once content is visible, an error only shows a toast and leaves the list on screen.
        if (status_detail_info.viewStatus != MultipleStatusView.STATUS_CONTENT) {
            status_detail_info.showError()
        }
        CommonUtils.toast(activity, msg)
    }

    override fun setCollegeNewsList(newsList: List<NewsBean>) {
        // addData appends to the current rows and never replaces them.
        newsAdapter.addData(newsList)
        rc_detail_info.stopScroll()
        // a page shorter than 15 items means there is nothing more to load
        if (newsList.size < 15) {
            // Example: a page of 7 items ends paging here, while a full page of 15 reaches
            // loadMoreComplete and allows another request.
            newsAdapter.loadMoreEnd()
        } else {
            newsAdapter.loadMoreComplete()
        }
    }

    override fun setCollegeNewsListLoadFail() {
        // Marks the pending load-more as failed rather than ended or complete.
        newsAdapter.loadMoreFail()
    }

    // The parameter shadows the majorList field, so the size check below counts only the received
    // page.
    override fun setCollegeMajorList(majorList: List<MajorBean>) {
        majorAdapter.addData(majorList)
        rc_detail_info.stopScroll()
        if (majorList.size < 15) {
            majorAdapter.loadMoreEnd()
        } else {
            majorAdapter.loadMoreComplete()
        }
    }

    override fun setCollegeMajorListLoadFail() {
        majorAdapter.loadMoreFail()
    }
}
