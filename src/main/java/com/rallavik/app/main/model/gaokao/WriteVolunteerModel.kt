/*
 * Supports volunteer filling. One call fetches the list of filling paths, and another submits a
 * mock volunteer form as a parameter map and gets back a result list.
 */
package com.rallavik.app.main.model.gaokao

import com.rallavik.app.common.entity.CommonListEntity
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.entity.VolunteerPathBean
import com.rallavik.app.main.entity.VolunteerResultBean
import com.rallavik.app.main.network.GaoKaoApiHelper
import io.reactivex.Observable

/**
 * 高考志愿录取
 */
class WriteVolunteerModel : GaoKaoContract.IWriteVolunteerModel {
    /**
     * 获取填报志愿路径
     */
    override fun loadVolunteerPathList(): Observable<CommonListEntity<VolunteerPathBean>> {
        return GaoKaoApiHelper.getGaoKaoApi().realVolunteerPath()
    }

    /**
     * 提交模拟填报志愿
     */
    override fun commitMockVolunteerData(paramsMap: Map<String, String>): Observable<CommonListEntity<VolunteerResultBean>> {
        // The mock submission returns its results directly as a list instead of an empty
        // acknowledgement.
        return GaoKaoApiHelper.getGaoKaoApi().mockWriteVolunteer(paramsMap)
    }

}
