/*
 * Loads the major library, meaning the filter set for a given attr value and the major list for a
 * parameter map. Each request is forwarded unchanged to the GaoKao API, and no state is kept.
 */
package com.rallavik.app.main.model.gaokao

import com.rallavik.app.common.entity.MajorEntity
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.entity.MajorFilterEntity
import com.rallavik.app.main.network.GaoKaoApiHelper
import io.reactivex.Observable

class MajorLibModel : GaoKaoContract.IMajorLibModel {
    override fun loadMajorFilter(attr: Int): Observable<MajorFilterEntity> {
        return GaoKaoApiHelper.getGaoKaoApi().getMajorFilter(attr)
    }

    override fun loadMajorDetailList(paramsMap: Map<String, String>): Observable<MajorEntity> {
        return GaoKaoApiHelper.getGaoKaoApi().getMajorDetailList(paramsMap)
    }
}
