/*
 * Shows one of three course sections, chosen by the integer given to newInstance: intro text in a
 * scroll view, a list of the course's videos, or a paged list of evaluations. newInstance stores
 * the section type and the serialized course in the arguments bundle. initData reads them back,
 * shows either the scroll view or the RecyclerView, and fills it. Only the evaluation section uses
 * the presenter: initData requests the first page, the adapter's load-more listener requests later
 * ones, and the presenter answers through setCourseEvaluateData or setCourseEvaluateLoadMoreFail.
 * Tapping a catalog row publishes a PlayVideoEvent on EventBus.
 */
package com.rallavik.app.train.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import com.rallavik.app.common.base.BaseLazyLoadFragment
import com.rallavik.app.common.entity.CourseBean
import com.rallavik.app.common.entity.CourseEvaluateBean
import com.rallavik.app.common.entity.VideoBean
import com.rallavik.app.common.widget.MultipleStatusView
import com.rallavik.app.train.R
import com.rallavik.app.train.adapter.CourseCatalogAdapter
import com.rallavik.app.train.adapter.CourseEvaluateAdapter
import com.rallavik.app.train.contract.TrainContract
import com.rallavik.app.train.presenter.CourseEvaluatePresenter
import com.rallavik.app.train.event.PlayVideoEvent
import kotlinx.android.synthetic.main.fragment_course_detail.*
import org.greenrobot.eventbus.EventBus

/**
 * 课程详情 Fragment：课程简介、课程目录、课程评价
 */
class CourseDetailFragment : BaseLazyLoadFragment<CourseEvaluatePresenter>(), TrainContract.ICourseEvaluateView {
    /**
     * Created on first access and returned from initPresenter, so the base class and this fragment
     * use the same instance.
     */
    private val mPresenter: CourseEvaluatePresenter by lazy { CourseEvaluatePresenter() }
    override fun initPresenter() = mPresenter
    /**
     * Backing list of evaluateAdapter; each page passed to addData is appended here, so the pages
     * add up across load-more calls.
     */
    private val list = ArrayList<CourseEvaluateBean>()
    private val evaluateAdapter: CourseEvaluateAdapter = CourseEvaluateAdapter(list)

    companion object {
        // Allowed values for the COURSE_TYPE argument. initData compares against them, and any
        // other value leaves both views at their layout defaults with nothing loaded.
        val courseIntro = 0               //课程简介
        val courseCatalog = 1             //课程目录
        val courseEvaluate = 2            //课程评价

        val COURSE_TYPE = "COURSE_TYPE"
        val COURSE_DATA = "COURSE_DATA"
        /**
         * 课程详情的 Fragment
         * @param courseType 课程详情项（课程简介、课程目录、课程评价）
         * @return 返回课程详情的 Fragment
         */
        @JvmStatic
        fun newInstance(courseType: Int, courseData: CourseBean): CourseDetailFragment {
            val fragment = CourseDetailFragment()
            val bundle = Bundle()
            bundle.putInt(COURSE_TYPE, courseType)
            bundle.putSerializable(COURSE_DATA, courseData)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun setFragmentLayoutId(): Int {
        return R.layout.fragment_course_detail
    }

    override fun initData() {
        rc_course_detail_comment.layoutManager = LinearLayoutManager(activity)
        val args: Bundle? = arguments
        if (args != null) {
            // A missing type falls back to 0, which selects the intro section.
            val type = args.getInt(COURSE_TYPE, 0)
            // The cast fails if no course was stored, so the fragment must be built through
            // newInstance.
            val bean = args.getSerializable(COURSE_DATA) as CourseBean
            val courseId = bean.id
            if (type == courseIntro) {              // 课程简介
                scroll_course_detail_intro.visibility = View.VISIBLE
                rc_course_detail_comment.visibility = View.GONE
                setCourseIntroData(bean)
            } else if (type == courseCatalog) {     // 课程目录
                scroll_course_detail_intro.visibility = View.GONE
                rc_course_detail_comment.visibility = View.VISIBLE
                setCourseCatalogData(bean)
            } else if (type == courseEvaluate) {    // 课程评价
                scroll_course_detail_intro.visibility = View.GONE
                rc_course_detail_comment.visibility = View.VISIBLE

                // Only this section attaches the shared evaluateAdapter, and it does so before
                // binding the empty view and the load-more listener to this RecyclerView.
                rc_course_detail_comment.adapter = evaluateAdapter
                evaluateAdapter.setEmptyView(
                        LayoutInflater.from(activity).inflate(
                                R.layout.empty_view,
                                rc_course_detail_comment,
                                false
                        )
                )
                //加载更多调用
                evaluateAdapter.setOnLoadMoreListener({
                    // Follow-up pages pass false, while the first request below passes true.
                    mPresenter.getCourseEvaluateData(courseId, false)
                }, rc_course_detail_comment)
                mPresenter.getCourseEvaluateData(courseId, true)
            }
        }
    }

    override fun showLoadingView() {
        status_view_course_detail_frg.showLoading()
    }

    override fun hideLoadingView() {
        // Switches to content only when another state is showing, so the call after each page does
        // not redo the switch.
        if (status_view_course_detail_frg.viewStatus != MultipleStatusView.STATUS_CONTENT) {
            status_view_course_detail_frg.showContent()
        }
    }

    /**
     * 课程简介UI更新
     */
    override fun setCourseIntroData(courseData: CourseBean) {
        tv_course_detail_intro.text = courseData.desc
    }

    /**
     * 课程目录数据
     */
    override fun setCourseCatalogData(courseData: CourseBean) {
        // Copies the course's videos into a new list, so the catalog adapter does not hold the
        // bean's own list.
        val list = ArrayList<VideoBean>()
        list.addAll(courseData.videos)
        val adapter = CourseCatalogAdapter(list)
        rc_course_detail_comment.adapter = adapter
        adapter.setEmptyView(
                LayoutInflater.from(activity).inflate(
                        R.layout.empty_view,
                        rc_course_detail_comment,
                        false
                )
        )
        // Marks the tapped row as selected, then posts that video with the adapter's
        // isHiddenPlayer flag for whichever subscriber plays it.
        adapter.setOnItemClickListener { _, _, position ->
            adapter.setSelectPosition(position)
            EventBus.getDefault().post(
                    PlayVideoEvent(
                            adapter.data[position] as VideoBean,
                            adapter.isHiddenPlayer()
                    )
            )
        }
    }

    /**
     * 课程评价 数据UI更新
     */
    override fun setCourseEvaluateData(courseEvaluateData: List<CourseEvaluateBean>) {
        evaluateAdapter.addData(courseEvaluateData)
        rc_course_detail_comment.stopScroll()
        // A page with fewer than 15 items counts as the last one. For example, 8 items leads to
        // loadMoreEnd and no further requests. Exactly 15 leads to loadMoreComplete, so scrolling
        // to the end asks for another page. If that page returns 0 items, it then ends.
        if (courseEvaluateData.size < 15) {
            evaluateAdapter.loadMoreEnd()
        } else {
            evaluateAdapter.loadMoreComplete()
        }
    }

    override fun setCourseEvaluateLoadMoreFail() {
        // Puts the load-more footer into its failed state; rows already loaded stay in the list.
        evaluateAdapter.loadMoreFail()
    }
}
