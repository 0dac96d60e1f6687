/*
 * Timer contract for playback: resume, pause, reset and a final finish call.
 */
package com.belvatia.activity.analytics2

interface WatchTimer {

    fun pause()

    fun resume()

    fun reset()

    fun finish()
}
