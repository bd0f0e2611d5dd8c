/*
 * Supplies the college score line screen with filter options and history data. Each method passes
 * its arguments unchanged to one GaoKao API call and returns the Observable that call gives back.
 * No state is held, so the loaders can be called in any order.
 */
package com.rallavik.app.main.model.gaokao

import com.rallavik.app.common.entity.CommonListEntity
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.entity.CollegScoreLineEntity
import com.rallavik.app.main.entity.CollegeScoreLineFilter
import com.rallavik.app.main.entity.DirBean
import com.rallavik.app.main.network.GaoKaoApiHelper
import io.reactivex.Observable

class DetailScoreLineModel : GaoKaoContract.IDetailScoreLineModel {
    override fun loadCollegeScoreLineFilters(): Observable<CollegeScoreLineFilter> {
        return GaoKaoApiHelper.getGaoKaoApi().getCollegeScoreLineFilters()
    }

    override fun loadHistoryCollegeScoreLineData(paramsMap: Map<String, String>): Observable<CollegScoreLineEntity> {
        return GaoKaoApiHelper.getGaoKaoApi().getCollegeScoreLine(paramsMap)
    }

    override fun loadCollegeScoreLineFiltersProvince(collegeId: Int): Observable<CommonListEntity<DirBean>> {
        return GaoKaoApiHelper.getGaoKaoApi().getCollegeScoreLineFilterProvince(collegeId)
    }

    /**
     * This method has no override, so it is not part of the contract interface, and callers must
     * hold a DetailScoreLineModel rather than the interface type to reach it.
     */
    fun loadCollegeScoreLineFilterBatch(paramsMap: Map<String, String>): Observable<CommonListEntity<DirBean>> {
        return GaoKaoApiHelper.getGaoKaoApi().getCollegeScoreLineFilterBatch(paramsMap)
    }

    /**
     * Like the batch loader, this is declared without override and is reached through the concrete
     * class type.
     */
    fun loadCollegeScoreLineFilterType(paramsMap: Map<String, String>): Observable<CommonListEntity<DirBean>> {
        return GaoKaoApiHelper.getGaoKaoApi().getCollegeScoreLineFilterType(paramsMap)
    }
}
