/*
 * Picks a coroutine scope for a BaseView. Activities and fragments all get the shared Io or Main
 * scope, while any other BaseView gets the scope built at the start of the call.
 */
package com.belvatia.activity.extensions

import com.belvatia.activity.detachedIoScope
import com.belvatia.activity.Io
import com.belvatia.activity.Main
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.base.BaseFragment
import com.belvatia.activity.ui.base.BaseView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

fun BaseView.ioScope(): CoroutineScope {
    // detachedIoScope() runs on every call, and its result is returned only when the view is
    // neither a BaseActivity nor a BaseFragment.
    var scope = detachedIoScope()
    if (this is BaseActivity) {
        scope = Io
    } else if (this is BaseFragment) {
        scope = Io
    }
    return scope
}

fun BaseView.mainScope(): CoroutineScope {
    // MainScope() runs on every call, and its result is kept only for other BaseView types.
    var scope = MainScope()
    if (this is BaseActivity) {
        scope = Main
    } else if (this is BaseFragment) {
        scope = Main
    }
    return scope
}
