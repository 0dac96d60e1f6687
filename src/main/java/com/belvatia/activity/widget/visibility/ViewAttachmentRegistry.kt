package com.belvatia.activity.widget.visibility

import android.app.Activity

/**
 * Keeps one keyboard watcher per listener; attaching a listener again replaces its watcher.
 */
object ViewAttachmentRegistry {

    private val helpers = HashMap<ViewVisibilityListener, ViewAttachmentHelper>()

    fun attach(activity: Activity, listener: ViewVisibilityListener): ViewAttachmentHelper {
        remove(listener)
        return ViewAttachmentHelper(activity, listener).also { helpers[listener] = it }
    }

    fun remove(listener: ViewVisibilityListener) {
        helpers.remove(listener)?.detach()
    }
}
