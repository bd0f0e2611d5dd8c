/*
 * Feeds a specialist's detail view from two separate GaoKao API calls. One fetches the profile by
 * integer id, and the other fetches its evaluation list by a parameter map. The two requests share
 * no state and may run in either order.
 */
package com.rallavik.app.main.model.gaokao

import com.rallavik.app.common.entity.CommonEntity
import com.rallavik.app.common.entity.CommonListEntity
import com.rallavik.app.common.entity.SpecialistBean
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.entity.EvaluateBean
import com.rallavik.app.main.network.GaoKaoApiHelper
import io.reactivex.Observable

class SpecialistDetailModel : GaoKaoContract.ISpecialistDetailModel {
    override fun loadSpecialistDetailData(id: Int): Observable<CommonEntity<SpecialistBean>> {
        return GaoKaoApiHelper.getGaoKaoApi().getSpecialistDetail(id)
    }

    override fun loadSpecialistEvaluateList(paramsMap: Map<String, String>): Observable<CommonListEntity<EvaluateBean>> {
        return GaoKaoApiHelper.getGaoKaoApi().getSpecialistEvaluateList(paramsMap)
    }

}
