/*
 * Ties a page state to BaseActivity's standard loading, content, empty, error and network views;
 * the BaseViewModel overload also shows the model's messages as toasts. The activity is the
 * lifecycle owner, so updates only arrive while it is active.
 */
package com.belvatia.activity.extensions

import androidx.lifecycle.Observer

import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.base.BaseViewModel
import com.belvatia.activity.ui.base.PageState

fun BaseActivity.defaultUiObserve(pageState: PageState) {
    // The emitted value is ignored; on each change all seven runWhen checks are made in this fixed
    // order.
    pageState.observe(this, Observer {
        pageState.runWhenContentLoading { showContentLoading() }
        pageState.runWhenContent { showContent() }
        pageState.runWhenLoading { showLoading() }
        pageState.runWhenLoadingDone { hideLoading() }
        pageState.runWhenEmpty { showEmpty() }
        pageState.runWhenError { showError() }
        pageState.runWhenNetworkUnavailable { showNetworkUnavailable() }
    })
}

fun BaseActivity.defaultUiObserve(model: BaseViewModel) {
    model.state.observe(this, Observer {
        model.state.runWhenContentLoading { showContentLoading() }
        model.state.runWhenContent { showContent() }
        model.state.runWhenLoading { showLoading() }
        model.state.runWhenLoadingDone { hideLoading() }
        model.state.runWhenEmpty { showEmpty() }
        model.state.runWhenError { showError() }
        model.state.runWhenNetworkUnavailable { showNetworkUnavailable() }
    })
    // Each emitted message is shown as a toast.
    model.message.observe(this, Observer { toast(it) })
}
