/*
 * Screen callbacks for the presenter; setStartButtonText and notifyWordsChanged may be invoked off
 * the main thread.
 */
package com.belvatia.activity.ui.dictation.third

import com.belvatia.activity.data.model.tools.DictationListBean
import com.belvatia.activity.ui.base.BaseView

interface DictationThirdView : BaseView {
    fun setStartButtonText(content: String)
    fun setTitleText(title: String)
    fun showWords(words: List<DictationListBean.Word>)
    fun notifyWordsChanged()
}
