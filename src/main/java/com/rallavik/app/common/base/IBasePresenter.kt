package com.rallavik.app.common.base

/**
 * Presenters must pair attachView with detachView to release the view and its requests.
 */
interface IBasePresenter<V : IBaseView> {

    /**
     * 绑定
     * @param view 需要子类自己实现
     */
    fun attachView(view: V)

    /**
     * 解绑
     */
    fun detachView()
}
