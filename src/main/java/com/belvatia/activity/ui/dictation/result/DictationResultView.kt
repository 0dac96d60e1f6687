/*
 * Screen operations the result presenter calls: filling the report, stars, title and word grid,
 * showing or hiding the next and correct buttons, opening word dialogs, and finishing with or
 * without a result.
 */
package com.belvatia.activity.ui.dictation.result

import android.content.Intent
import android.graphics.Bitmap
import com.belvatia.activity.data.model.tools.DictationListBean
import com.belvatia.activity.ui.base.BaseView

interface DictationResultView: BaseView {
    fun showReport(text: String)

    fun finishCancelled()

    /**
     * The intent is returned to the launching activity as an OK result.
     */
    fun finishWithResult(data: Intent)

    fun showNext(nextStr: String)

    fun showCorrect(correctStr: String)

    fun showStars(score: Int)

    fun showWords(words: MutableList<DictationListBean.Word>)

    fun showShareResult(count: Int)

    fun showTitle(time: String)

    fun hideNext()

    fun hideCorrect()

    fun showResultData(score: Int, rightCount: Int, words: ArrayList<DictationListBean.Word>, hasNextStep: Boolean, usedTime: Int, sectionTitle: String, requestCode: Int)

    fun showWordDialog(word: String, bitmap: Bitmap?, correct: Boolean)

    fun showReportDialog(word: String, bitmap: MutableList<Bitmap>, result: IntArray)
}
