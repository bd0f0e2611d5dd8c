/*
 * Presenter for the live-detail view, deprecated, whose single load method does nothing.
 */
package com.rallavik.app.main.presenter

import com.rallavik.app.common.base.BasePresenter
import com.rallavik.app.main.contract.GaoKaoContract

@Deprecated(message = "无用")
class LiveDetailPresenter: BasePresenter<GaoKaoContract.ILiveDetailView>() {

    fun loadLiveDetailData(){

    }
}
