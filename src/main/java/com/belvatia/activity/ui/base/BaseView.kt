package com.belvatia.activity.ui.base

import io.reactivex.disposables.Disposable

/**
 * Method names and the showLoading default match BaseFragment, but toast here takes a non-null
 * message.
 */
interface BaseView {
    fun toast(message: String)
    fun addDisposable(disposable: Disposable)
    fun hideLoading()
    fun showLoading(cancelable: Boolean? = true)
    fun showContentLoading()
    fun showError()
    fun finish()
    fun showContent()
    fun showNetworkUnavailable()
    fun showEmpty()
    fun openLoginPage()
}
