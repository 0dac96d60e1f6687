/*
 * Declares what a character stage presenter can ask of its screen: word details and the practice
 * dialog, right or wrong feedback, word audio and next-word controls, and practice start, end,
 * summary and retry states.
 */
package com.belvatia.activity.ui.index.character.stage

import com.belvatia.activity.data.model.tools.CharacterWordDetail
import com.belvatia.activity.ui.base.BaseView

interface CharacterStageView: BaseView {
    fun showCharacterDetail(data: CharacterWordDetail.Data)

    fun showCharacterPracticeDialog(data: CharacterWordDetail.Data, time: Int = -1)

    fun showPracticeEnd()

    fun showNextWordBtn(single: Boolean? = false)

    fun showCorrectFeedback()

    fun showWrongFeedback()

    fun showWordAudio()

    fun hideWordAudio()

    fun hideNextWordBtn()

    fun hideLoading2()

    fun showStageSummary()

    fun showRetryPrompt()

    fun showPracticeStart()

    fun setToolbarTitle(title: String)
}
