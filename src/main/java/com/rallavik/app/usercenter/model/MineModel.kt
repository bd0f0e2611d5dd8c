/*
 * Fetches the user's info from the user-center API through RetrofitHelper and returns the
 * untouched Observable, so subscribing triggers the request.
 */
package com.rallavik.app.usercenter.model

import com.rallavik.app.common.entity.UserInfoEntity
import com.rallavik.app.common.network.RetrofitHelper
import com.rallavik.app.usercenter.contract.UserCenterContract

import io.reactivex.Observable

class MineModel : UserCenterContract.IMineModel {

    override fun loadData(): Observable<UserInfoEntity> {
        return RetrofitHelper.getUserCenterApi()
            .getUserInfo()
    }
}
