/*
 * Commands the answer screen sends its presenter after it has started.
 */
package com.belvatia.activity.ui.speaking.answer

import com.belvatia.activity.ui.base.Startable

interface SpeakingAnswerControl: Startable {

    fun restart()

    fun pause()

    fun resume()

    fun stop()

    fun next()
}
