package com.belvatia.activity.extensions

import androidx.lifecycle.Observer

import com.belvatia.activity.ui.base.BaseFragment
import com.belvatia.activity.ui.base.BaseViewModel

/**
 * Same as the activity mapping, but callback runs only after the error or network-unavailable view
 * is shown. A null callback is skipped.
 */
fun BaseFragment.defaultUiObserve(model: BaseViewModel, callback: (() -> Unit)? = null) {
    model.state.observe(this, Observer {
        model.state.runWhenState1 { showContentLoading() }
        model.state.runWhenState2 { showContent() }
        model.state.runWhenState6 { showLoading() }
        model.state.runWhenState7 { hideLoading() }
        model.state.runWhenState3 { showEmpty() }
        model.state.runWhenState4 { showError().also { callback?.invoke() } }
        model.state.runWhenState5 { showNetworkUnavailable().also { callback?.invoke() } }
    })
    model.message.observe(this, Observer { toast(it) })
}
