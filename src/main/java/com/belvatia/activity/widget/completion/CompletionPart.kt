/*
 * Declares what one blank of a completion view must do: build its view, take the accepted answers,
 * report and judge the user's answer, show the verdict, and package everything into a
 * CompletionBean. It also extends Anchor.
 */
package com.belvatia.activity.widget.completion

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.belvatia.keyboard.Anchor

interface CompletionPart : Anchor {

    fun createView(activity: Activity, parent: ViewGroup): View

    fun getUserAnswer(): String

    fun updateAnswer(userAnswer: String, notify: Boolean)

    fun setAnswers(answers: List<String>)

    fun showResult()

    fun isAnswerRight(): Boolean

    fun setMaxLength(maxLength: Int)

    fun setTextSize(size: Float)

    /**
     * @param str the text to show
     */
    fun showText(str: String)

    fun setFocusListener(notify: CompletionFocusListener)

    fun setCompleteListener(completeListener: CompletionView.CompleteListener)

    fun getBean(): CompletionView.CompletionBean

    fun onDetachedFromWindow()

    fun setMaxWidth(width: Int)
}
