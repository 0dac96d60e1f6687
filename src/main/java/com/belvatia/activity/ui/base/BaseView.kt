package com.belvatia.activity.ui.base

import io.reactivex.disposables.Disposable

/**
 * What presenters call on their view. BaseActivity and BaseFragment implement it, so every screen
 * built on them is a BaseView; showLoading's default comes from here.
 */
interface BaseView {
    fun toast(message: String?)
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
