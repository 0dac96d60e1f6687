/*
 * Lets the choice presenter fill the exercise layouts, remember the current word, slide the
 * explanation card and show the wrong-answer count.
 */
package com.belvatia.activity.ui.word.wordstudytool.choice

import com.belvatia.activity.data.model.course.WordStudyToolBean
import com.belvatia.activity.ui.base.BaseView

interface WordStudyChoiceView : BaseView {
    fun setChoiceData(
        data: WordStudyToolBean.WordInfo,
        isStudyModule: Boolean,
        allList: ArrayList<WordStudyToolBean.WordInfo>
    )

    fun setExplainData(data: WordStudyToolBean.WordInfo, isStudyModule: Boolean)

    /**
     * fromTop brings the card in; otherwise horizontal picks a right or an upward exit.
     */
    fun animateExplain(fromTop: Boolean, horizontal: Boolean)

    fun setCurrentWord(data: WordStudyToolBean.WordInfo)

    fun showErrorCount(errorCount: Int)

    fun reset()
}
