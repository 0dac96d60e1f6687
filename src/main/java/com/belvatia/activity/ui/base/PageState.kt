/*
 * Keeps one Int page state in a MutableLiveData so screens can observe it and run a callback only
 * while the current value is one fixed code from 1 to 7. Each runWhen method reads the current
 * value and does nothing while it is still null.
 */
package com.belvatia.activity.ui.base

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * Holds a single Int page state; values 1 to 7 each have a matching runWhen method.
 */
class PageState {
    private val state: MutableLiveData<Int> = MutableLiveData()

    fun observe(owner: LifecycleOwner, observer: Observer<Int>) {
        state.observe(owner, observer)
    }

    fun setState(int: Int) {
        // postValue applies the value later on the main thread, so a runWhen call made right after
        // this still sees the old value, and several posts before that moment keep only the last
        // one.
        state.postValue(int)
    }

    fun runWhenContentLoading(action: () -> Unit) {
        state.value?.let { if (it == 1) action() }
    }

    fun runWhenContent(action: () -> Unit) {
        state.value?.let { if (it == 2) action() }
    }

    fun runWhenEmpty(action: () -> Unit) {
        state.value?.let { if (it == 3) action() }
    }

    fun runWhenError(action: () -> Unit) {
        state.value?.let { if (it == 4) action() }
    }

    fun runWhenNetworkUnavailable(action: () -> Unit) {
        state.value?.let { if (it == 5) action() }
    }

    fun runWhenLoading(action: () -> Unit) {
        state.value?.let { if (it == 6) action() }
    }

    fun runWhenLoadingDone(action: () -> Unit) {
        state.value?.let { if (it == 7) action() }
    }

    companion object
}
