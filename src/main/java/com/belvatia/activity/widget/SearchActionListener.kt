package com.belvatia.activity.widget

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

class SearchActionListener(private val method: () -> Unit) : TextView.OnEditorActionListener {

    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // The method runs only when a KeyEvent comes with the action; returning false lets the
        // editor's default handling continue.
        if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
            event?.apply {
                method.invoke()
            }

        }
        return false
    }

}
