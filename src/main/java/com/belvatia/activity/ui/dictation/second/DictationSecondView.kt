/*
 * Callbacks through which a dictation screen shows a message, a list of wrapped steps and a
 * position.
 */
package com.belvatia.activity.ui.dictation.second

import com.belvatia.activity.ui.base.BaseView

interface DictationSecondView : BaseView{

    fun showMessage(msg: String)

    fun showWords(words: List<DictationSecondAdapter.DictationStepWrapper>)

    fun showPosition(position: Int)

}
