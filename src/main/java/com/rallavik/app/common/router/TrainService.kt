/*
 * Contract for the training module: its Fragment, course and organization screens, a course list
 * adapter, and its own WeChat payment callback, which is separate from the one in MainService.
 */
package com.rallavik.app.common.router

import android.content.Context
import android.support.v4.app.Fragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallavik.app.common.entity.CourseBean
import com.rallavik.app.common.entity.SpecialistBean
import java.util.ArrayList

interface TrainService {

    fun obtainTrainFragment(): Fragment
    fun startCourseDetailActivity(context: Context, courseId: Int)
    fun startCourseListActivity(context: Context, name: String, typeId: String)
    fun startOrganizationDetailActivity(context: Context, organizationId: Int)
    /**
     * Takes the whole SpecialistBean rather than an id, so the order page receives the specialist
     * data directly.
     */
    fun startOrderPageActivity(context: Context, specialistBean: SpecialistBean)
    fun getCourseAdapter(data: ArrayList<CourseBean>): BaseQuickAdapter<CourseBean, BaseViewHolder>
    fun wechatPaySuccessCallBack()

}
