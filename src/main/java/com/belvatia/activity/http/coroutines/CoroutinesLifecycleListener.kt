/*
 * Cancels the given coroutine Job when the observed lifecycle reaches ON_DESTROY, once added as an
 * observer to that lifecycle.
 */
package com.belvatia.activity.http.coroutines

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import kotlinx.coroutines.Job

class CoroutinesLifecycleListener(private val deferred: Job) : LifecycleObserver{
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun cancelCoroutine() {
        if (!deferred.isCancelled) deferred.cancel()
    }
}
