package com.belvatia.activity.ui.dictation.stage.multi

import android.graphics.Bitmap
import android.graphics.Path
import com.belvatia.activity.ui.base.BaseView

/**
 * Lists the display operations the per-character presenter drives: pinyin, the stroke canvas and
 * its restore, per-character state and labels, navigation button text and enablement, collected
 * markers, and the word's results and retry prompt.
 */
interface MultiStageView : BaseView {

    fun showCollected()

    fun showUncollected()

    fun showWordResult(isCorrect: Boolean, bitmaps: MutableList<Bitmap?>)

    fun showStroke(index: Int, bitmap: Bitmap?, path: Path?)

    fun showCharState(index: Int, enableModify: Boolean, isCorrectChar: Boolean, isCorrectWord: Boolean)

    fun showAnswers(answers: IntArray, showReport: Boolean)

    fun showCharLabel(index: Int, label: String)

    fun setPrevEnabled(enabled: Boolean)

    fun showRetry()

    fun setNextButtonText(text: String)

    fun clearCanvas()

    fun showResultPanel()

    fun showPinyinList(pinyins: List<String>)

}
