/*
 * Implements the apply model of the GaoKao contract by passing a prebuilt request body straight to
 * the college apply endpoint and returning that call's Observable.
 */
package com.rallavik.app.main.model.gaokao

import com.rallavik.app.common.entity.EmptyEntity
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.network.GaoKaoApiHelper
import io.reactivex.Observable
import okhttp3.RequestBody

class ApplyModel :GaoKaoContract.IApplyModel{
    override fun commitInfo(requestBody: RequestBody): Observable<EmptyEntity> {
        return GaoKaoApiHelper.getGaoKaoApi().commitCollegeApply(requestBody)
    }
}
