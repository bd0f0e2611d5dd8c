/*
 * Loads the live list page by page by passing status and page unchanged to getLiveList. The class
 * also implements IBaseModel.
 */
package com.rallavik.app.main.model.gaokao

import com.rallavik.app.common.base.IBaseModel
import com.rallavik.app.common.entity.LiveEntity
import com.rallavik.app.main.contract.GaoKaoContract
import com.rallavik.app.main.network.GaoKaoApiHelper
import io.reactivex.Observable

class LiveModel : IBaseModel, GaoKaoContract.ILiveModel {
    override fun loadLiveData(status: Int, page: Int): Observable<LiveEntity> {
        return GaoKaoApiHelper.getGaoKaoApi().getLiveList(status, page)
    }

}
