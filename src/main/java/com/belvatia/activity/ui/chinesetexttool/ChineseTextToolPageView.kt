/*
 * Declares what one lesson page's view must support: showing the page with its sentences, updating
 * each sentence's state, showing highlighted text with a paraphrase, and switching among content,
 * empty, error and retry states.
 */
package com.belvatia.activity.ui.chinesetexttool

import android.text.SpannableString
import com.belvatia.activity.data.model.course.ChineseTextBean.CoursePageInfo
import com.belvatia.activity.data.model.course.ChineseTextBean.SentenceData
import com.belvatia.activity.ui.base.BaseView
import com.belvatia.activity.ui.chinesetexttool.ChineseTextToolDetailFragment.IndexPair

interface ChineseTextToolPageView : BaseView {

    fun reset()

    /**
     * firstPage, lastPage and guide tell the view where this page sits among the pages and whether
     * to show guidance.
     */
    fun showPage(pageId: String, pagePos: CoursePageInfo, sentences: List<IndexPair>, firstPage: Boolean, lastPage: Boolean, guide: Boolean)

    fun showError2()

    fun setPlayEnabled(enable: Boolean)

    fun showSentence(index: Int, sentence: SentenceData, pair: IndexPair)
    fun showContent2()
    fun updateSentenceState(index: Int, toInit: Boolean, state: Int)
    fun showEmpty2()
    fun showSpannableText(spannable: SpannableString, paraphrase: String)
    fun showPageInfo(page: CoursePageInfo)

    fun showRetry()

}
