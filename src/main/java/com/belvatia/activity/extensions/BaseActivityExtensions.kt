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
    pageState.observe(this, Observer {
        pageState.runWhenState1 { showContentLoading() }
        pageState.runWhenState2 { showContent() }
        pageState.runWhenState6 { showLoading() }
        pageState.runWhenState7 { hideLoading() }
        pageState.runWhenState3 { showEmpty() }
        pageState.runWhenState4 { showError() }
        pageState.runWhenState5 { showNetworkUnavailable() }
    })
}

/**
 * Same mapping as the PageState overload, but it reads the model's state and also observes its
 * messages.
 */
fun BaseActivity.defaultUiObserve(model: BaseViewModel) {
    model.state.observe(this, Observer {
        model.state.runWhenState1 { showContentLoading() }
        model.state.runWhenState2 { showContent() }
        model.state.runWhenState6 { showLoading() }
        model.state.runWhenState7 { hideLoading() }
        model.state.runWhenState3 { showEmpty() }
        model.state.runWhenState4 { showError() }
        model.state.runWhenState5 { showNetworkUnavailable() }
    })
    // Each message the model emits is shown as a toast for as long as this activity observes it.
    model.message.observe(this, Observer { toast(it) })
}
