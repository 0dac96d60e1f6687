/*
 * Shows the given text, or hides the TextView with GONE when the text is null or empty.
 */
package com.belvatia.activity.extensions

import android.widget.TextView
import android.view.View

fun TextView.autoGoneWhenNullOrEmpty(text: String?) {
    if (text.isNullOrEmpty()) {
        visibility = View.GONE
    } else {
        setText(text)
        visibility = View.VISIBLE
    }
}
