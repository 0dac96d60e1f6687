package com.belvatia.activity.extensions

import com.belvatia.activity.AppLike
import com.belvatia.activity.utils.NetworkUtils

import kotlinx.coroutines.Job

fun Job.cancelWhenNetworkNotConnected(action: () -> Unit) {
    // action runs before cancel(), and both run only when no connection is reported.
    if (!NetworkUtils.isNetworkAvailable(AppLike.instance)) {
        action()
        cancel()
    }
}
