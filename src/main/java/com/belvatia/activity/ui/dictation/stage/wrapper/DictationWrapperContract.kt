/*
 * Defines the commands a dictation screen sends to its presenter. These cover lifecycle and
 * visibility changes, moving to the next word, recording answers, showing strokes, ending early,
 * uploading feedback and stopping audio.
 */
package com.belvatia.activity.ui.dictation.stage.wrapper

import android.content.Context
import android.graphics.Bitmap
import com.belvatia.activity.ui.base.DictationCallback
import com.belvatia.activity.ui.base.Startable

interface DictationWrapperContract : Startable {

    fun onPause()

    fun onHidden()

    fun onResume()

    fun onVisible()

    fun advance()

    fun clickFeedBack(context: Context, count: Int, bitmap: Bitmap, loopNumber: Int)

    fun setCallback(callback: DictationCallback)

    fun recordResult(success: Boolean, drawings: List<Bitmap>)

    fun finishDictation()

    fun showStroke(index: Int)

    fun nextWord()

    fun stop()

    fun pausePlayback()
}
