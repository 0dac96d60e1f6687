/*
 * Drives a fill-in-the-blank answer field that takes input from a shared custom English keyboard
 * instead of the system soft input. createView inflates the layout and registers for keyboard
 * dismissal. A click on the content frame hides the soft input, reports focus, then opens the
 * English keyboard. Each typed value goes through updateText, which stores it, shows it in fake_tv
 * and reports it to the complete listener. Grading compares the trimmed input with the answers
 * list and swaps the background and result icon. Because root and answers are lateinit, createView
 * must run before any view method, and setAnswers must run before isAnswerRight or getBean.
 */
package com.belvatia.activity.widget.completion

import android.app.Activity
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.belvatia.activity.R.id
import com.belvatia.activity.utils.ListUtils
import com.belvatia.activity.utils.keyboard.KeyboardHelper2
import com.belvatia.keyboard.Anchor
import com.belvatia.keyboard.KeyboardHelper
import com.belvatia.keyboard.core.FormulaStateManager
import com.belvatia.xxb.composition.R

class EnglishCompletionDelegate : CompletionPart, KeyboardHelper.DismissListener {

    /**
     * Set in createView and cleared on detach, so a click after detaching does nothing.
     */
    private var activity: Activity? = null
    private var completeListener: CompletionView.CompleteListener? = null
    private lateinit var root: View
    private var notifier: CompletionFocusListener? = null
    private lateinit var answers: List<String>
    private var currentText: String? = null

    override fun createView(activity: Activity, parent: ViewGroup): View {
        this.activity = activity
        // With a non-null parent and no attach flag, inflate adds the layout to parent and returns
        // parent, so every later lookup searches inside the parent.
        root = LayoutInflater.from(activity).inflate(R.layout.layout_completion_english_view, parent)
        root.findViewById<FrameLayout>(id.content_fl).setOnClickListener { onFakeContentClick() }
        root.findViewById<FrameLayout>(id.content_fl).setBackgroundResource(R.drawable.bg_completion_unfocused)
        // Paired with the removal in onDetachedFromWindow; each dismissal calls onDismiss, which
        // restores the unfocused look.
        KeyboardHelper.instance.addDismissListener(this)
        return root
    }

    override fun setAnswers(list: List<String>) {
        this.answers = list
    }

    override fun setFocusListener(listener: CompletionFocusListener) {
        this.notifier = listener
    }

    override fun setCompleteListener(listener: CompletionView.CompleteListener) {
        this.completeListener = listener
    }

    override fun setMaxWidth(maxWidth: Int) {
        //don't care
    }

    override fun setMaxLength(maxLength: Int) {
        //don't care
    }

    override fun setTextSize(size: Float) {
        // The size is read as dp, not sp, so it does not follow the system font scale.
        root.findViewById<TextView>(id.fake_tv).setTextSize(TypedValue.COMPLEX_UNIT_DIP, size)
    }

    fun onFakeContentClick() {
        if (activity == null) {
            return
        }
        // The English keyboard opens only in the callback that runs after the soft input is
        // hidden, so the two keyboards are never open together.
        KeyboardHelper2.hideSoftInput(root) {
            notifier?.onFocus(root.findViewById<FrameLayout>(id.content_fl))
            // This delegate is passed as the keyboard anchor, and the keyboard starts from the
            // stored text, or "" if none has been typed yet.
            KeyboardHelper.instance.showEnglish(root.context, activity!!.window.decorView, this, currentText ?: "") { userInput ->
                updateText(userInput)
            }
        }
    }

    override fun onDetachedFromWindow() {
        activity = null
        // This resets the shared FormulaStateManager singleton, not state that belongs to this
        // field.
        FormulaStateManager.instance.reset()
        KeyboardHelper.instance.removeDismissListener(this)
    }

    override fun onDismiss() {
        showUnfocused()
    }

    override fun showText(str: String) {
        //don't care
    }

    private fun updateText(text: String) {
        currentText = text
        root.findViewById<TextView>(id.fake_tv).text = text
        // Every change is reported, including answers restored through updateAnswer.
        completeListener?.onComplete(text)
    }

    /**
     * When showResult is false the field is graded and locked. When it is true, only the look
     * changes: an empty answer "" gets the unfocused background with the pen icon visible.
     */
    override fun updateAnswer(answer: String, showResult: Boolean) {
        updateText(answer)
        if (!showResult) {
            // Disabling the frame blocks further keyboard clicks, and it also makes showUnfocused
            // skip this field.
            root.findViewById<FrameLayout>(id.content_fl).isEnabled = false
            val bg: Int
            if (isAnswerRight()) {
                bg = R.drawable.bg_completion_right
                root.findViewById<ImageView>(id.answer_result_iv).setImageResource(R.mipmap.ic_completion_question_answer_right)
            } else {
                bg = R.drawable.bg_completion_wrong
                root.findViewById<ImageView>(id.answer_result_iv).setImageResource(R.mipmap.ic_completion_question_answer_wrong)
            }
            root.findViewById<FrameLayout>(id.content_fl).setBackgroundResource(bg)
            root.findViewById<ImageView>(id.answer_result_iv).visibility = View.VISIBLE
            root.findViewById<ImageView>(id.pen_iv).visibility = View.GONE
        } else {
            if (answer.isNotEmpty()) {
                root.findViewById<FrameLayout>(id.content_fl).setBackgroundResource(R.drawable.bg_completion_focused)
                root.findViewById<ImageView>(id.pen_iv).visibility = View.GONE
            } else {
                root.findViewById<FrameLayout>(id.content_fl).setBackgroundResource(R.drawable.bg_completion_unfocused)
                root.findViewById<ImageView>(id.pen_iv).visibility = View.VISIBLE
            }
        }
    }

    override fun getBean(): CompletionView.CompletionBean {
        return CompletionView.CompletionBean().also {
            it.rightAnswer = answers
            it.isAnswerRight = isAnswerRight()
            it.userAnswer = getUserAnswer()
        }
    }

    override fun getUserAnswer(): String {
        return currentText ?: ""
    }

    override fun isAnswerRight(): Boolean {
        // With no accepted answers, every input counts as wrong.
        if (ListUtils.isNullOrEmpty(answers)) {
            return false
        }
        for (str in answers) {
            // Only the user input is trimmed, and the match is exact and case-sensitive: with
            // answers ["apple"], " apple " matches but "Apple" does not.
            if (TextUtils.equals(str, getUserAnswer().trim())) {
                return true
            }
        }
        return false
    }

    /**
     * Grades the field the same way as updateAnswer, but leaves the pen icon's visibility
     * unchanged.
     */
    override fun showResult() {
        val bg: Int
        if (isAnswerRight()) {
            bg = R.drawable.bg_completion_right
            root.findViewById<ImageView>(id.answer_result_iv).setImageResource(R.mipmap.ic_completion_question_answer_right)
        } else {
            bg = R.drawable.bg_completion_wrong
            root.findViewById<ImageView>(id.answer_result_iv).setImageResource(R.mipmap.ic_completion_question_answer_wrong)
        }
        root.findViewById<FrameLayout>(id.content_fl).isEnabled = false
        root.findViewById<FrameLayout>(id.content_fl).setBackgroundResource(bg)
        root.findViewById<ImageView>(id.answer_result_iv).visibility = View.VISIBLE
    }

    override fun onAnchorChanged(anchor: Anchor) {
        // The field is focused only when the keyboard's anchor is this delegate; any other anchor
        // makes it unfocused.
        if (anchor == this) {
            showFocused()
        } else {
            showUnfocused()
        }
    }

    private fun showFocused() {
        root.findViewById<FrameLayout>(id.content_fl).setBackgroundResource(R.drawable.bg_completion_focused)
        root.findViewById<ImageView>(id.pen_iv).visibility = View.GONE
        root.findViewById<TextView>(id.fake_tv).visibility = View.VISIBLE
    }

    fun showUnfocused() {
        // An empty field that is still enabled goes back to the pen hint with the text hidden.
        // Filled or graded fields keep their current look.
        if (currentText.isNullOrEmpty() && root.findViewById<FrameLayout>(id.content_fl).isEnabled) {
            root.findViewById<FrameLayout>(id.content_fl).setBackgroundResource(R.drawable.bg_completion_unfocused)
            root.findViewById<ImageView>(id.pen_iv).visibility = View.VISIBLE
            root.findViewById<TextView>(id.fake_tv).visibility = View.GONE
        }
    }

}
