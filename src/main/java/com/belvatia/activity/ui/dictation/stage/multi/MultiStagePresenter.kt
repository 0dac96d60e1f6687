package com.belvatia.activity.ui.dictation.stage.multi

import android.graphics.Bitmap
import android.graphics.Path
import com.belvatia.activity.ui.base.Startable

/**
 * Defines the operations a character-writing view calls on its presenter: loading a word,
 * recording drawings, selecting characters, submitting input and stopping.
 */
interface MultiStagePresenter : Startable {

    fun loadWord()

    fun submitInput(strokeCount: Int, input: String?)

    fun addBitmap(bitmap: Bitmap)

    fun addPath(path: Path)

    fun selectChar(index: Int)

    fun stop()
}
