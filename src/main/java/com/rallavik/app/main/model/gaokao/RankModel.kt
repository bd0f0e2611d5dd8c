/*
 * Loads two ranking lists, college heat and major payment. Each forwards a parameter map to its
 * own GaoKao API call and returns a CommonListEntity of the matching bean. The two requests are
 * independent and share no state.
 */
package com.rallavik.app.main.model.gaokao

import com.rallavik.app.common.entity.CommonListEntity
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.entity.CollegeHeatBean
import com.rallavik.app.main.entity.MajorPaymentBean
import com.rallavik.app.main.network.GaoKaoApiHelper
import io.reactivex.Observable

class RankModel : GaoKaoContract.IRankListModel {
    override fun loadCollegeRankList(paramsMap: Map<String, String>): Observable<CommonListEntity<CollegeHeatBean>> {
        return GaoKaoApiHelper.getGaoKaoApi().getCollegeHeat(paramsMap)
    }
    override fun loadMajorPaymentList(paramsMap: Map<String, String>): Observable<CommonListEntity<MajorPaymentBean>> {
        return GaoKaoApiHelper.getGaoKaoApi().getMajorPaymentList(paramsMap)
    }

}
