/*
 * Backs the college detail screen. The video banner and detail data come from the GaoKao API by
 * college id, while adding and cancelling a collection go through the common API. No state is
 * kept, so whether an item is collected is not tracked here.
 */
package com.rallavik.app.main.model.gaokao

import com.rallavik.app.common.api.CommonApiHelper
import com.rallavik.app.common.entity.EmptyEntity
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.entity.CollegeDetailBanner
import com.rallavik.app.main.entity.CollegeDetailEntity
import com.rallavik.app.main.network.GaoKaoApiHelper
import io.reactivex.Observable

class UniversityDetailModel : GaoKaoContract.IUniversityDetailModel {
    override fun loadCollegeDetailVideoData(collegeId: Int): Observable<CollegeDetailBanner> {
        return GaoKaoApiHelper.getGaoKaoApi().getCollegeVideoList(collegeId)
    }

    override fun loadCollegeDetailData(id: Int): Observable<CollegeDetailEntity> {
        return GaoKaoApiHelper.getGaoKaoApi().getCollegeDetail(id)
    }

    /**
     * itemType and itemId are both strings, so an integer college id has to be converted by the
     * caller before it is passed.
     */
    override fun addCollect(itemType: String, itemId: String): Observable<EmptyEntity> {
        return CommonApiHelper.getCommonApi().addCollect(itemType,itemId)
    }

    override fun cancelCollect(itemType: String, itemId: String): Observable<EmptyEntity> {
        return CommonApiHelper.getCommonApi().cancelCollect(itemType,itemId)
    }


}
