/*
 * Feeds the major detail screen from two independent GaoKao API calls. One fetches the major's
 * detail by id, and the other fetches its news list filtered by a parameter map.
 */
package com.rallavik.app.main.model.gaokao

import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.entity.MajorDetailEntity
import com.rallavik.app.main.entity.MajorNewsEntity
import com.rallavik.app.main.network.GaoKaoApiHelper
import io.reactivex.Observable

class MajorDetailModel : GaoKaoContract.IMajorDetailModel {
    override fun loadMajorDetailData(majorId: Int): Observable<MajorDetailEntity> {
        return GaoKaoApiHelper.getGaoKaoApi().getMajorDetail(majorId)
    }

    override fun loadMajorNewsList(paramsMap: Map<String, String>): Observable<MajorNewsEntity> {
        return GaoKaoApiHelper.getGaoKaoApi().getMajorNews(paramsMap)
    }
}
