/*
 * Loads the specialist list for the consult screen by forwarding a parameter map to getSpecialist
 * and returning the Observable list it produces.
 */
package com.rallavik.app.main.model.gaokao

import com.rallavik.app.common.entity.CommonListEntity
import com.rallavik.app.common.entity.SpecialistBean
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.network.GaoKaoApiHelper
import io.reactivex.Observable

/**
 * 志愿专家
 */
class SpecialistConsultModel : GaoKaoContract.ISpecialistConsultModel {

    override fun loadSpecialistConsultList(paramsMap: Map<String, String>): Observable<CommonListEntity<SpecialistBean>> {
        return GaoKaoApiHelper.getGaoKaoApi().getSpecialist(paramsMap)
    }
}
