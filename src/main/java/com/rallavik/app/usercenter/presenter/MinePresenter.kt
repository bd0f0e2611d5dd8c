/*
 * Loads user info for the mine view, preferring the first locally stored UserInfoBean row and
 * fetching from the network only when none exists. The fetched result passes through
 * RxUtils.resultHandler, is shown, then saved locally.
 */
package com.rallavik.app.usercenter.presenter

import com.rallavik.app.common.base.BasePresenter
import com.rallavik.app.common.entity.UserInfoBean
import com.rallavik.app.common.network.RxUtils
import com.rallavik.app.usercenter.contract.UserCenterContract
import com.rallavik.app.usercenter.model.MineModel

import org.litepal.LitePal

class MinePresenter : BasePresenter<UserCenterContract.IMineView>()  {
    private val mineModel : UserCenterContract.IMineModel by lazy {
        MineModel()
    }

    fun requestData() {
        checkViewAttached()
        // Use the locally cached user info when available, otherwise fetch and cache it
        val userList = LitePal.findAll(UserInfoBean::class.java)
        // An empty table falls through to the network path; while any row exists, only the first
        // is shown and it is never refreshed here.
        if (userList.size > 0) {
            mView?.hideLoadingView()
            mView?.setLoadData(userList[0])
            return
        }
        val subscription = mineModel.loadData().compose(RxUtils.resultHandler())
            .subscribe({
                mView?.hideLoadingView()
                mView?.setLoadData(it.data)
                // Opens the LitePal database before the save on the next line.
                LitePal.getDatabase()
                it.data.save()
            }, {
                mView?.hideLoadingView()
                errorHandler(it)
            })
        addSubscription(subscription)
    }
}
