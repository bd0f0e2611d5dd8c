/*
 * Loads the university library's filter options with a single GaoKao API call that takes no
 * parameters, and returns its Observable unchanged.
 */
package com.rallavik.app.main.model.gaokao

import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.entity.CollegeFilterEntity
import com.rallavik.app.main.network.GaoKaoApiHelper
import io.reactivex.Observable

class UniversityLibModel : GaoKaoContract.IUniversityLibModel {
    override fun loadCollegeFilterData(): Observable<CollegeFilterEntity> {
        return GaoKaoApiHelper.getGaoKaoApi().getCollegeFilters()
    }

}
