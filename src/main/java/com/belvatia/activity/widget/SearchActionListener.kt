package com.belvatia.activity.widget

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

class SearchActionListener(private val method: () -> Unit) : TextView.OnEditorActionListener {

    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // The method runs once per action, on a key press or when no KeyEvent comes with it; returning false lets the
        // editor's default handling continue.
        if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (event == null || event.action == KeyEvent.ACTION_DOWN) {
                method.invoke()
            }

        }
        return false
    }

}
