/*
 * These are the screen actions the sort presenter drives: showing the word, sliding the
 * explanation panel, and resetting layouts.
 */
package com.belvatia.activity.ui.word.wordstudytool.sort

import com.belvatia.activity.data.model.course.WordStudyToolBean
import com.belvatia.activity.ui.base.BaseView

interface WordSortView : BaseView {
    fun showWordInfo(wordInfo: WordStudyToolBean.WordInfo)
    fun setExplainVisible(visible: Boolean)
    fun resetSortLayout()
    fun reset()
}
