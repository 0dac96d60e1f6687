package com.belvatia.activity.widget.visibility

import android.app.Activity
import android.view.View
import android.view.ViewTreeObserver
import com.belvatia.activity.utils.keyboard.KeyboardHelper2

/**
 * Watches the activity's content layout and reports each change of the soft keyboard's
 * visibility to its listener, until detach.
 */
class ViewAttachmentHelper(private val activity: Activity, private val listener: ViewVisibilityListener) :
    ViewTreeObserver.OnGlobalLayoutListener {

    private val content: View = activity.findViewById(android.R.id.content)

    private var shown = KeyboardHelper2.isKeyboardShown(activity)

    init {
        content.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    override fun onGlobalLayout() {
        val now = KeyboardHelper2.isKeyboardShown(activity)
        if (now != shown) {
            shown = now
            listener.onVisibilityChanged(now)
        }
    }

    fun detach() {
        content.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }
}
