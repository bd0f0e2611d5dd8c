/*
 * Shows an organization's courses taken from the CourseDetailListBean passed to newInstance;
 * nothing is fetched here. initData reads the bundle and binds the lazily created adapter to the
 * RecyclerView, along with an empty view and a click handler. It then fills the list through
 * setOrganizationCourseList. Tapping a course opens CourseDetailActivity with that course's id.
 */
package com.rallavik.app.train.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import com.rallavik.app.common.base.BaseFragment
import com.rallavik.app.common.entity.CourseBean
import com.rallavik.app.common.entity.CourseDetailListBean
import com.rallavik.app.train.R
import com.rallavik.app.train.activity.CourseDetailActivity
import com.rallavik.app.train.adapter.CourseAdapter
import kotlinx.android.synthetic.main.fragment_organization_course.*

/**
 * 机构课程 Fragment
 */
class OrganizationCourseFragment : BaseFragment() {
    private val courseList = ArrayList<CourseBean>()
    // Wraps courseList, so courses added through the adapter end up in that list.
    private val courseAdapter: CourseAdapter by lazy { CourseAdapter(courseList) }

    companion object {
        const val COURSE_DATA = "COURSE_DATA"
        fun newInstance(courseData: CourseDetailListBean): OrganizationCourseFragment {
            val fragment = OrganizationCourseFragment()
            val bundle = Bundle()
            bundle.putSerializable(COURSE_DATA, courseData)
            fragment.arguments = bundle
            return fragment
        }
    }
    override fun initView(view: View) {}

    override fun setFragmentLayoutId(): Int {
        return R.layout.fragment_organization_course
    }

    override fun initData(savedInstanceState: Bundle?) {
        val args = arguments
        if (args != null) {
            // The cast fails when no data was stored, so the fragment must be created through
            // newInstance.
            val bean = args.getSerializable(COURSE_DATA) as CourseDetailListBean

            rc_organization_course.layoutManager = LinearLayoutManager(activity)
            rc_organization_course.adapter = courseAdapter
            courseAdapter.setEmptyView(
                    LayoutInflater.from(activity).inflate(R.layout.empty_custom_view,
                            rc_organization_course, false)
            )
            // Here position indexes adapter.data, which holds the courses appended in
            // setOrganizationCourseList.
            courseAdapter.setOnItemClickListener { _, _, position ->
                CourseDetailActivity.startActivity(activity, (courseAdapter.data[position] as CourseBean).id)
            }

            setOrganizationCourseList(bean)
        }
    }

    private fun setOrganizationCourseList(courseData: CourseDetailListBean) {
        // The courses are added first, and the display type is set afterwards.
        courseAdapter.addData(courseData.courses)
        courseAdapter.setType(CourseAdapter.single)
    }
}
