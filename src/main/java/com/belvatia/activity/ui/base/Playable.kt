/*
 * Playback marker with pause, resume, key forwarding, and ProgressListeners that receive a time on
 * each tick.
 */
package com.belvatia.activity.ui.base

import android.view.KeyEvent

interface Playable : BaseMarker {

    fun pause()

    fun resume()

    fun addProgressListener(listener: ProgressListener)

    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean

    interface ProgressListener {

        fun onTick(time: Long)
    }
}
