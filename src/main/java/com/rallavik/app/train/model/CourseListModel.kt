/*
 * Loads the filtered course list; every entry of the params map is sent as its own query parameter
 * to the course endpoint.
 */
package com.rallavik.app.train.model

import com.rallavik.app.common.entity.CommonListEntity
import com.rallavik.app.common.entity.CourseBean
import com.rallavik.app.train.contract.TrainContract
import com.rallavik.app.train.network.TrainApiHelper

import io.reactivex.Observable

/*
 * 文件：CourseListModel.kt 描述：课程分类列表М层
 */
class CourseListModel : TrainContract.ICourseListModel {

    override fun loadCourseList(params: HashMap<String, String>): Observable<CommonListEntity<CourseBean>> {
        return TrainApiHelper.getTrainApi().getCourseList(params)
    }
}
