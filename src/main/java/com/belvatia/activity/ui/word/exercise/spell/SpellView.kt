/*
 * Calls the spelling presenter makes on its screen: play animation, hiding the play button,
 * showing a question with letters, next-button label.
 */
package com.belvatia.activity.ui.word.exercise.spell

import com.belvatia.activity.data.model.course.CourseWordBean.Question
import com.belvatia.activity.ui.base.BaseView

interface SpellView : BaseView {
    fun startAudioAnimation()

    fun stopAudioAnimation()

    fun hidePlayButton()

    fun showQuestion(question: Question, letters: List<String>)

    fun setNextText(text: String)
}
