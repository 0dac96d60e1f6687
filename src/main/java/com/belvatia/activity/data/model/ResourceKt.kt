@file:JvmName("ResourceKt")

package com.belvatia.activity.data.model

import com.belvatia.activity.AppLike
import com.belvatia.activity.http.exception.ApiException
import com.belvatia.activity.utils.NetworkUtils
import java.util.concurrent.CancellationException

/**
 * Performs the given [action] when CoroutineCancellation.
 */
inline fun <T> Resource<T>.onCoroutineCancel(action: (CancellationException) -> Unit): Resource<T> {
    this.coroutineException?.let {
        action(it)
    }
    return this
}

/**
 * Performs the given [action] when Failure.
 */
inline fun <T> Resource<T>.onFailure(action: (ApiException) -> Unit): Resource<T> {
    this.exception?.let {
        action(it)
    }
    return this
}

/**
 * Performs the given [action] when [NetworkUtils.isNetworkAvailable] = false.
 */
inline fun <T> Resource<T>.onNetworkNotConnected(action: () -> Unit): Resource<T> {
    // Checks connectivity at call time, regardless of this Resource's state, so it can fire even
    // after success.
    if (!NetworkUtils.isNetworkAvailable(AppLike.instance)) {
        action()
    }
    return this
}

/**
 * Performs the given [action] when Success and [Resource.value] != null.
 */
inline fun <T> Resource<T>.onSuccess(action: (data: T) -> Unit): Resource<T> {
    // Runs only when value is non-null and exception is null, so a null success value skips the
    // action.
    this.value?.let {
        if (this.isSuccess()) {
            action(it)
        }
    }
    return this
}

/**
 * Performs the given [action] with [Resource.value] in every case, even when it is null.
 */
inline fun <T> Resource<T>.onSuccessOrNull(action: (data: T?) -> Unit): Resource<T> {
    // Runs unconditionally, including on failure or cancellation, where value is null.
    action(this.value)
    return this
}
