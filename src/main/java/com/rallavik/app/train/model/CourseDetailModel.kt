/*
 * Passes course detail and favourite requests straight to the network helpers and returns their
 * Observables unchanged, so threading, result checks and error handling are left to the caller.
 */
package com.rallavik.app.train.model

import com.rallavik.app.common.api.CommonApiHelper
import com.rallavik.app.common.entity.CommonEntity
import com.rallavik.app.common.entity.CourseBean
import com.rallavik.app.common.entity.EmptyEntity
import com.rallavik.app.train.contract.TrainContract
import com.rallavik.app.train.network.TrainApiHelper

import io.reactivex.Observable

/*
 * 文件：CourseDetailModel.kt 描述：课程详情М层
 */
class CourseDetailModel : TrainContract.ICourseDetailModel {

    override fun loadCourseDetail(id: Int): Observable<CommonEntity<CourseBean>> {
        return TrainApiHelper.getTrainApi().getCourseDetail(id)
    }

    /**
     * A favourite is keyed by an item type string plus an item id; the course detail presenter
     * always passes "course" as the type.
     */
    override fun addCollect(itemType: String, itemId: String): Observable<EmptyEntity> {
        return CommonApiHelper.getCommonApi().addCollect(itemType, itemId)
    }

    override fun cancelCollect(itemType: String, itemId: String): Observable<EmptyEntity> {
        return CommonApiHelper.getCommonApi().cancelCollect(itemType, itemId)
    }
}
