/*
 * Lists the callbacks the presenter drives on the single-word screen: show the question, show the
 * grade, move to the next word and report results to the parent.
 */
package com.belvatia.activity.ui.dictation.stage.single

import android.graphics.Bitmap
import com.belvatia.activity.ui.base.BaseView

interface DictationSingleView : BaseView {

    fun showWord(pinyin: String, text: String)
    fun showResult(correct: Boolean, lastWord: Boolean, autoCorrect: Boolean)
    fun resetStage()
    fun showUncollectedState()
    fun showCollectedState()
    fun reportResult(correct: Boolean, bitmaps: List<Bitmap>)
}
