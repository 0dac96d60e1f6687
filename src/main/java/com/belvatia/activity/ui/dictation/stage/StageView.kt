/*
 * Defines the screen operations a stage presenter calls: it installs the word list, updates or
 * hides the timer, advances to the next word and opens the result screen with a score.
 */
package com.belvatia.activity.ui.dictation.stage

import com.belvatia.activity.data.model.tools.DictationListBean
import com.belvatia.activity.ui.base.BaseView

interface StageView : BaseView {

    fun openResult(contentId: Int, wordList: ArrayList<DictationListBean.Word>, totalWords: Int, score: Int, sectionTitle: String)

    fun openResultLast(contentId: Int, wordList: ArrayList<DictationListBean.Word>, isFromResult: Boolean, totalWords: Int, score: Int, sectionTitle: String)

    fun showWords(words: ArrayList<DictationListBean.Word>)

    fun showTime(time: String)

    fun onNextWord()

    fun hideTimer()

}
