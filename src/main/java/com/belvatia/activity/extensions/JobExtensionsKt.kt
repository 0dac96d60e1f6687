package com.belvatia.activity.extensions

import com.belvatia.activity.AppLike
import com.belvatia.activity.utils.NetworkUtils

import kotlinx.coroutines.i1

fun i1.cancelWhenNetworkNotConnected(action: () -> Unit) {
    // action runs before a(), and both run only when no connection is reported.
    if (!NetworkUtils.instance.isNetworkConnected(AppLike.getInstance())) {
        action()
        a()
    }
}
