package com.belvatia.activity.widget.visibility

/**
 * Told when the soft keyboard over the activity a listener was attached to shows (true) or hides
 * (false).
 */
interface ViewVisibilityListener {
    fun onVisibilityChanged(visible: Boolean)
}
