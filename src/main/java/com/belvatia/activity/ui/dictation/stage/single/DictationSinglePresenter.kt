/*
 * Lists the operations the single-word dictation screen calls on its presenter, on top of start.
 */
package com.belvatia.activity.ui.dictation.stage.single

import android.graphics.Bitmap
import com.belvatia.activity.ui.base.Startable

interface DictationSinglePresenter : Startable {

    fun showQuestion()
    fun submitAnswer(strokeCount: Int, answer: String)
    fun addStrokeBitmap(bitmap: Bitmap)
    fun stop()
}
