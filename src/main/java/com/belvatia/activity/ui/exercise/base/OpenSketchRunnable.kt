/*
 * Delayed task that opens the sketch screen, unless the activity is already finishing when it
 * runs.
 */
package com.belvatia.activity.ui.exercise.base

import androidx.fragment.app.FragmentActivity
import com.belvatia.activity.ui.sketch.SketchActivity

internal class OpenSketchRunnable(private val activity: FragmentActivity) : Runnable {
    override fun run() {
        if (!activity.isFinishing) {
            SketchActivity.start(activity)
        }
    }
}
