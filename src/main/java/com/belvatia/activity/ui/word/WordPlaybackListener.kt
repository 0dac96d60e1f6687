/*
 * Receives a time value when a word starts and when it ends.
 */
package com.belvatia.activity.ui.word

interface WordPlaybackListener {
    fun onWordStart(time: Long)
    fun onWordEnd(time: Long)
}
