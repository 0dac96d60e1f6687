/*
 * Fills one blank with plain text: the answer is shown in a TextView, and isAnswerRight compares
 * that text with the accepted answers. createView must run before any other method, and setAnswers
 * must run before isAnswerRight or getBean, because both fields are lateinit and throw if read
 * first. updateAnswer and showResult choose the same right or wrong icon and underline, while
 * showText shows the selected underline instead.
 */
package com.belvatia.activity.widget.completion

import android.app.Activity
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.belvatia.activity.R.id
import com.belvatia.activity.utils.ListUtils
import com.belvatia.xxb.composition.R

class DefaultCompletionDelegate : CompletionPart {

    private lateinit var answers: List<String>

    private lateinit var root: View

    override fun createView(activity: Activity, parent: ViewGroup): View {
        // With a non-null parent, inflate attaches the layout and returns the parent, so root is
        // the parent and every lookup below searches the parent's whole subtree.
        root = LayoutInflater.from(activity).inflate(
            R.layout.layout_completion_cloze_view,
            parent
        )
        return root
    }

    override fun getUserAnswer(): String {
        return root.findViewById<TextView>(id.cloze_item_bottom_tv).text.toString()
    }

    override fun updateAnswer(userAnswer: String, notify: Boolean) {
        val tvBottom = root.findViewById<TextView>(id.cloze_item_bottom_tv)
        tvBottom.text = userAnswer
        // notify is not read here; the text is replaced and judged right or wrong at once.
        if (isAnswerRight()) {
            root.findViewById<ImageView>(id.cloze_item_answer_result_iv).setBackgroundResource(
                R.mipmap.ic_completion_question_answer_right
            )
            root.findViewById<View>(id.cloze_item_bottom_line).setBackgroundResource(R.drawable.cloze_item_bottom_line_right)
        } else {
            root.findViewById<ImageView>(id.cloze_item_answer_result_iv).setBackgroundResource(
                R.mipmap.ic_completion_question_answer_wrong
            )
            root.findViewById<View>(id.cloze_item_bottom_line).setBackgroundResource(R.drawable.cloze_item_bottom_line_error)
        }
    }

    override fun showResult() {
        if (isAnswerRight()) {
            root.findViewById<ImageView>(id.cloze_item_answer_result_iv).setBackgroundResource(
                R.mipmap.ic_completion_question_answer_right
            )
            root.findViewById<View>(id.cloze_item_bottom_line).setBackgroundResource(R.drawable.cloze_item_bottom_line_right)
        } else {
            root.findViewById<ImageView>(id.cloze_item_answer_result_iv).setBackgroundResource(
                R.mipmap.ic_completion_question_answer_wrong
            )
            root.findViewById<View>(id.cloze_item_bottom_line).setBackgroundResource(R.drawable.cloze_item_bottom_line_error)
        }
    }

    override fun isAnswerRight(): Boolean {
        if (ListUtils.isNullOrEmpty(answers)) {
            return false
        }
        for (i in 0 until answers.size) {
            // Only the user's text is trimmed, and the match is exact and case-sensitive: with
            // answers ["5", "five"], " 5 " matches but "Five" does not.
            if (TextUtils.equals(answers[i], getUserAnswer().trim())) {
                return true
            }
        }
        return false
    }

    override fun setMaxLength(maxLength: Int) {

    }

    /**
     * Size is in dp, so 16f means 16dp at any screen density.
     */
    override fun setTextSize(size: Float) {
        root.findViewById<TextView>(id.cloze_item_bottom_tv).setTextSize(TypedValue.COMPLEX_UNIT_DIP, size)
    }

    override fun showText(str: String) {
        root.findViewById<TextView>(id.cloze_item_bottom_tv).text = str
        // Marks the underline as selected and leaves the result icon as it was.
        root.findViewById<View>(id.cloze_item_bottom_line).setBackgroundResource(R.drawable.cloze_item_bottom_line_sel)
    }

    /**
     * Builds a new bean on each call from the current text and verdict.
     */
    override fun getBean(): CompletionView.CompletionBean {
        return CompletionView.CompletionBean().also {
            it.rightAnswer = answers
            it.isAnswerRight = isAnswerRight()
            it.userAnswer = getUserAnswer()
        }
    }

    override fun setAnswers(answers: List<String>) {
        this.answers = answers
    }

    override fun setFocusListener(notify: CompletionFocusListener) {

    }

    override fun setCompleteListener(completeListener: CompletionView.CompleteListener) {

    }

    override fun onDetachedFromWindow() {

    }

    override fun setMaxWidth(width: Int) {}
}
