package com.belvatia.activity.extensions

import com.belvatia.activity.detachedIoScope
import com.belvatia.activity.ioScope
import com.belvatia.activity.mainScope
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.base.BaseFragment
import com.belvatia.activity.ui.base.BaseView

import kotlinx.coroutines.d0
import kotlinx.coroutines.e0

fun BaseView.ioScope(): d0 {
    // detachedIoScope() runs on every call; its result is kept only for views that are neither a
    // BaseActivity nor a BaseFragment.
    var scope = detachedIoScope()
    if (this is BaseActivity) {
        scope = ioScope()
    } else if (this is BaseFragment) {
        scope = ioScope()
    }
    return scope
}

fun BaseView.mainScope(): d0 {
    // e0.a() runs on every call, and its result is kept only for other BaseView types.
    var scope = e0.a()
    if (this is BaseActivity) {
        scope = mainScope()
    } else if (this is BaseFragment) {
        scope = mainScope()
    }
    return scope
}
