/*
 * Declares the user center model and view contracts: the model emits a UserInfoEntity stream, and
 * the view is handed a UserInfoBean.
 */
package com.rallavik.app.usercenter.contract

import com.rallavik.app.common.base.IBaseModel
import com.rallavik.app.common.base.IBaseView
import com.rallavik.app.common.entity.UserInfoBean
import com.rallavik.app.common.entity.UserInfoEntity

import io.reactivex.Observable

interface UserCenterContract {
    interface IMineModel : IBaseModel {
        fun loadData(): Observable<UserInfoEntity>
    }

    interface IMineView : IBaseView {
        fun setLoadData(data: UserInfoBean)
    }
}
