/*
 * Fetches one page of evaluations for a course, passing the course id and page number unchanged to
 * the training API.
 */
package com.rallavik.app.train.model

import com.rallavik.app.common.base.IBaseModel
import com.rallavik.app.common.entity.CommonListEntity
import com.rallavik.app.common.entity.CourseEvaluateBean
import com.rallavik.app.train.network.TrainApiHelper

import io.reactivex.Observable

/*
 * 文件：CourseEvaluateModel.kt 描述：课程评价М层
 */
class CourseEvaluateModel : IBaseModel {

    fun loadEvaluateData(id: Int, page: Int): Observable<CommonListEntity<CourseEvaluateBean>> {
        return TrainApiHelper.getTrainApi().getCourseEvaluateList(id, page)
    }
}
