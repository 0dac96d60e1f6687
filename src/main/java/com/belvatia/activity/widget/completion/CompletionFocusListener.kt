/*
 * Receives the view of a blank when the user taps it to give input.
 */
package com.belvatia.activity.widget.completion

import android.view.View

interface CompletionFocusListener {
    fun onFocus(view: View)
}
