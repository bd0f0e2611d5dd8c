/*
 * Loads a college's majors by parameter map and its news by college id and page. Each request is
 * forwarded unchanged to the GaoKao API.
 */
package com.rallavik.app.main.model.gaokao

import com.rallavik.app.common.entity.CommonListEntity
import com.rallavik.app.common.entity.MajorEntity
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.entity.NewsBean
import com.rallavik.app.main.network.GaoKaoApiHelper
import io.reactivex.Observable

class UniversityDetailInfoModel : GaoKaoContract.IUniversityDetailInfoModel {

    override fun loadCollegeMajorList(paramsMap: Map<String, String>): Observable<MajorEntity> {
        return GaoKaoApiHelper.getGaoKaoApi().getCollegeMajorList(paramsMap)
    }

    /**
     * Paging is explicit here, with collegeId and page passed to getCollegeNewsList in that order.
     */
    override fun loadCollegeNewsList(collegeId: Int,page:Int): Observable<CommonListEntity<NewsBean>> {
        return GaoKaoApiHelper.getGaoKaoApi().getCollegeNewsList(collegeId,page)
    }
}
