/*
 * Serves the organization detail page by loading an organization by id, loading its courses and
 * claiming a coupon, each time returning the training API's Observable as is.
 */
package com.rallavik.app.train.model

import com.rallavik.app.common.entity.CourseDetailListBean
import com.rallavik.app.common.entity.CourseListEntity
import com.rallavik.app.common.entity.EmptyEntity
import com.rallavik.app.common.entity.OrganizationDetailEntity
import com.rallavik.app.train.contract.TrainContract
import com.rallavik.app.train.network.TrainApiHelper

import io.reactivex.Observable

/*
 * 文件：OrganizationDetailModel.kt
 * 描述：机构详情页面
 */
class OrganizationDetailModel : TrainContract.IOrganizationDetailModel {

    override fun loadOrganizationDetail(id: Int): Observable<OrganizationDetailEntity> {
        return TrainApiHelper.getTrainApi().getOrganizationDetail(id)
    }

    override fun loadOrganizationCourseList(id: Int): Observable<CourseListEntity<CourseDetailListBean>> {
        return TrainApiHelper.getTrainApi().getOrganizationCourse(id)
    }

    /**
     * The course detail presenter also uses this method to claim coupons shown on a course, so it
     * is not limited to organization pages.
     */
    override fun loadGetCoupon(couponId: String): Observable<EmptyEntity> {
        return TrainApiHelper.getTrainApi().getCoupon(couponId)
    }
}
