/*
 * Implements the TrainService router interface for the train module, so other modules can reach
 * its screens and views through the interface. Most methods hand off directly: the starters call
 * the target activity's companion startActivity with the same arguments, and the factories build a
 * CourseAdapter or a TrainMvpFragment.
 */
package com.rallavik.app.train

import android.content.Context
import android.support.v4.app.Fragment

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.common.entity.CourseBean
import com.rallavik.app.common.entity.SpecialistBean
import com.rallavik.app.common.router.TrainService
import com.rallavik.app.train.activity.CourseDetailActivity
import com.rallavik.app.train.activity.CourseListActivity
import com.rallavik.app.train.activity.OrderPageActivity
import com.rallavik.app.train.activity.OrganizationDetailActivity
import com.rallavik.app.train.adapter.CourseAdapter
import com.rallavik.app.train.fragment.TrainMvpFragment

import java.util.ArrayList

class TrainServiceImpl : TrainService {
    override fun wechatPaySuccessCallBack() {

    }

    override fun startCourseListActivity(context: Context, name: String, typeId: String) {
        CourseListActivity.startActivity(context,name,typeId)
    }

    /**
     * A new adapter is built over the caller's list on every call, so two callers never share an
     * adapter.
     */
    override fun getCourseAdapter(data:ArrayList<CourseBean>): BaseQuickAdapter<CourseBean, BaseViewHolder> {
        return CourseAdapter(data)
    }

    /**
     * Returns a fresh fragment instance per call; the caller decides where to attach it.
     */
    override fun obtainTrainFragment(): Fragment {
        return TrainMvpFragment.newInstance()
    }

    override fun startOrderPageActivity(context: Context, specialistBean: SpecialistBean) {
        OrderPageActivity.startActivity(context,specialistBean)
    }

    override fun startOrganizationDetailActivity(context: Context, organizationId: Int) {
        // The organization and course starters pass only the numeric id, so the detail screens
        // must load everything else themselves.
        OrganizationDetailActivity.startActivity(context,organizationId)
    }
    override fun startCourseDetailActivity(context: Context, courseId: Int) {
        CourseDetailActivity.startActivity(context,courseId)
    }
}
