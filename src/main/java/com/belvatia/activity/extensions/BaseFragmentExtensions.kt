/*
 * Same state and message wiring as the activity version, with the fragment as lifecycle owner.
 */
package com.belvatia.activity.extensions

import androidx.lifecycle.Observer

import com.belvatia.activity.ui.base.BaseFragment
import com.belvatia.activity.ui.base.BaseViewModel

fun BaseFragment.defaultUiObserve(model: BaseViewModel, callback: (() -> Unit)? = null) {
    model.state.observe(this, Observer {
        model.state.runWhenContentLoading { showContentLoading() }
        model.state.runWhenContent { showContent() }
        model.state.runWhenLoading { showLoading() }
        model.state.runWhenLoadingDone { hideLoading() }
        model.state.runWhenEmpty { showEmpty() }
        // The optional callback runs only after the error or network-unavailable view is shown.
        model.state.runWhenError { showError().also { callback?.invoke() } }
        model.state.runWhenNetworkUnavailable { showNetworkUnavailable().also { callback?.invoke() } }
    })
    model.message.observe(this, Observer { toast(it) })
}
