/*
 * Declares the callbacks the presenter uses to drive the screen: title, word lists, confirm button
 * state and list refresh.
 */
package com.belvatia.activity.ui.dictation.select

import com.belvatia.activity.data.model.tools.DictationListBean
import com.belvatia.activity.ui.base.BaseView

interface DictationSelectView: BaseView {
    fun setToolbarTitle(title: String)
    fun showWords(
        writeWords: MutableList<DictationListBean.Word>,
        readWords: MutableList<DictationListBean.Word>,
        termWords: MutableList<DictationListBean.Word>
    )
    fun setConfirmEnabled(enabled: Boolean)
    fun refreshList()
}
