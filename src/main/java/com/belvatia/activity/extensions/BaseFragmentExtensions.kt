package com.belvatia.activity.extensions

import androidx.lifecycle.Observer

import com.belvatia.activity.ui.base.BaseFragment
import com.belvatia.activity.ui.base.BaseViewModel

/**
 * Same as the activity mapping, but callback runs only after the error or network-unavailable view
 * is shown. A null callback is skipped.
 */
fun BaseFragment.defaultUiObserve(model: BaseViewModel, callback: (() -> Unit)? = null) {
    model.state.observeState(this, Observer {
        model.state.whenContentLoading { showContentLoading() }
        model.state.whenContent { showContent() }
        model.state.whenLoading { showLoading() }
        model.state.whenHideLoading { hideLoading() }
        model.state.whenEmpty { showEmpty() }
        model.state.whenError { showError().also { callback?.invoke() } }
        model.state.whenNetworkUnavailable { showNetworkUnavailable().also { callback?.invoke() } }
    })
    model.message.observe(this, Observer { toast(it) })
}
