/*
 * Shows target once the vertical scroll offset reaches 5 in either direction and sets it to GONE
 * below that. For example, scrollY 4 hides it and 5 shows it.
 */
package com.belvatia.activity.utils

import android.view.View
import androidx.core.widget.NestedScrollView

internal class ScrollVisibilityListener internal constructor(
    private val target: View
) :
    NestedScrollView.OnScrollChangeListener {

    override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        if (Math.abs(scrollY) >= 5) {
            target.visibility = View.VISIBLE
        } else {
            target.visibility = View.GONE
        }
    }
}
