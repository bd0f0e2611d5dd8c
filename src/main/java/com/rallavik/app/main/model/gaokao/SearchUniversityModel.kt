/*
 * Runs university search through the same getCollegeList call that GaoKaoModel.loadCollege uses,
 * passing the parameter map unchanged.
 */
package com.rallavik.app.main.model.gaokao

import com.rallavik.app.common.entity.CollegeEntity
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.network.GaoKaoApiHelper
import io.reactivex.Observable

class SearchUniversityModel : GaoKaoContract.SearchUniversityModel {

    override fun searchUniversity(paramsMap: Map<String, String>): Observable<CollegeEntity> {
        return GaoKaoApiHelper.getGaoKaoApi().getCollegeList(paramsMap)
    }
}
