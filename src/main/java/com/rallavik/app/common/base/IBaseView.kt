/*
 * View contract for presenters: showing or hiding a loading view or loading dialog, and receiving
 * a request error's code and message.
 */
package com.rallavik.app.common.base

interface IBaseView {
    /**
     * 显示loadingView
     */
    fun showLoadingView()

    /**
     * 隐藏loadingView
     */
    fun hideLoadingView()

    /**
     * 显示loadingDialog，
     */
    fun showLoadingDialog()

    /**
     * 隐藏loadingDialog，
     */
    fun hideLoadingDialog()

    /**
     * 设置错误
     */
    fun setRequestError(code: Int, msg: String)

}
