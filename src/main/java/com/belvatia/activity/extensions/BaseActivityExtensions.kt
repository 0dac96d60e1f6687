package com.belvatia.activity.extensions

import androidx.lifecycle.Observer

import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.base.BaseViewModel
import com.belvatia.activity.ui.base.PageState

/**
 * Each state change re-tests every when-check in turn, mapping the page state onto the matching
 * BaseActivity view.
 */
fun BaseActivity.defaultUiObserve(pageState: PageState) {
    pageState.observeState(this, Observer {
        pageState.whenContentLoading { showContentLoading() }
        pageState.whenContent { showContent() }
        pageState.whenLoading { showLoading() }
        pageState.whenHideLoading { hideLoading() }
        pageState.whenEmpty { showEmpty() }
        pageState.whenError { showError() }
        pageState.whenNetworkUnavailable { showNetworkUnavailable() }
    })
}

/**
 * Same mapping as the PageState overload, but it reads the model's state and also observes its
 * messages.
 */
fun BaseActivity.defaultUiObserve(model: BaseViewModel) {
    model.state.observeState(this, Observer {
        model.state.whenContentLoading { showContentLoading() }
        model.state.whenContent { showContent() }
        model.state.whenLoading { showLoading() }
        model.state.whenHideLoading { hideLoading() }
        model.state.whenEmpty { showEmpty() }
        model.state.whenError { showError() }
        model.state.whenNetworkUnavailable { showNetworkUnavailable() }
    })
    // Each message the model emits is shown as a toast for as long as this activity observes it.
    model.message.observe(this, Observer { toast(it) })
}
