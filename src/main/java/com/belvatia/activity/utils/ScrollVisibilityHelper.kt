/*
 * Attaches a ScrollVisibilityListener for target to scrollView. If either argument is null,
 * nothing is attached.
 */
package com.belvatia.activity.utils

import android.view.View
import com.belvatia.activity.widget.ObservableScrollView

object ScrollVisibilityHelper {

    fun bindScrollListener(target: View?, scrollView: ObservableScrollView?) {
        if (target != null && scrollView != null) {
            scrollView.setOnScrollChangeListener(ScrollVisibilityListener(target))
        }
    }
}
