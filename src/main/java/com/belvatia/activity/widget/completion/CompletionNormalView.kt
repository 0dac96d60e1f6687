/*
 * One fill-in-the-blank answer slot. A read-only text view shows the answer; tapping it swaps in
 * an edit field with the keyboard, and losing focus or becoming invisible swaps back. Each text
 * change is reported to the completion listener, and the trimmed input is checked against the
 * accepted answers to mark the slot right or wrong. createView must run first because it sets
 * root, and setAnswers must run before any answer check because answers is lateinit.
 */
package com.belvatia.activity.widget.completion

import android.app.Activity
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belvatia.activity.utils.ListUtils
import com.belvatia.activity.utils.keyboard.KeyboardHelper2
import com.belvatia.activity.widget.visibility.ViewAttachmentHelper
import com.belvatia.activity.widget.visibility.ViewAttachmentRegistry
import com.belvatia.activity.widget.visibility.ViewVisibilityListener
import com.belvatia.keyboard.KeyboardHelper
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.layout_completion_normal_view.view.*

class CompletionNormalView : CompletionPart, ViewVisibilityListener {

    private lateinit var root: View

    private lateinit var answers: List<String>

    private var completeListener: CompletionView.CompleteListener? = null

    private fun showInputKeyboard() {
        KeyboardHelper2.showKeyboard(root.content_et)
    }

    // Returns the raw text without trimming. Only isAnswerRight trims it.
    override fun getUserAnswer(): String {
        return root.content_et.text.toString()
    }

    // Disables both views, so a tap on fake_tv can no longer open edit mode. Hides the edit field
    // and shows the result icon.
    override fun showResult() {
        val background = if (isAnswerRight()) {
            root.answer_result_iv.setImageResource(R.mipmap.ic_completion_question_answer_right)
            R.drawable.bg_completion_right
        } else {
            root.answer_result_iv.setImageResource(R.mipmap.ic_completion_question_answer_wrong)
            R.drawable.bg_completion_wrong
        }
        root.content_et.isFocusable = false
        root.content_et.isEnabled = false
        root.fake_tv.isEnabled = false
        root.content_fl.setBackgroundResource(background)
        root.content_et.visibility = View.GONE
        root.answer_result_iv.visibility = View.VISIBLE
    }

    // Checks the trimmed input against each accepted answer with TextUtils.equals, which is exact
    // and case-sensitive. For example, with answers ["cat", "dog"], input " dog " gives true and
    // "Dog" gives false.
    override fun isAnswerRight(): Boolean {
        if (ListUtils.isNullOrEmpty(answers)) {
            return false
        }
        answers.size.also { size ->
            for (i in 0 until size) {
                //回答正确
                if (TextUtils.equals(answers[i], getUserAnswer().trim())) {
                    return true
                }
            }
        }
        return false
    }

    // Closes KeyboardHelper's keyboard before opening the system one for content_et. The caret
    // goes to the end of the existing text, so "ab" puts it at 2.
    fun enterEditMode() {
        KeyboardHelper.instance.dismiss()
        root.fake_tv.visibility = View.GONE
        root.pen_iv.visibility = View.GONE
        root.content_et.visibility = View.VISIBLE
        root.content_et.requestFocus()
        root.content_et.setSelection(getUserAnswer().length)
        root.content_fl.setBackgroundResource(R.drawable.bg_completion_focused)
        showInputKeyboard()
    }

    // Copies the typed text into fake_tv so the read-only view shows what was entered.
    fun exitEditMode() {
        // still editable and nothing typed: show the empty hint state again
        if (root.fake_tv.isEnabled && TextUtils.isEmpty(root.content_et.text.toString())) {
            root.content_fl.setBackgroundResource(R.drawable.bg_completion_unfocused)
            root.pen_iv.visibility = View.VISIBLE
        }
        root.fake_tv.text = root.content_et.text.toString()
        root.fake_tv.visibility = View.VISIBLE
        root.content_et.visibility = View.GONE
    }

    // Obtained from ViewAttachmentRegistry in createView and detached when the view leaves the
    // window.
    private var presenter: ViewAttachmentHelper? = null

    override fun onDetachedFromWindow() {
        presenter?.detach()
        ViewAttachmentRegistry.remove(this)
    }

    // Hiding the slot also leaves edit mode, so the edit field is not left showing.
    override fun onVisibilityChanged(visible: Boolean) {
        if (!visible) {
            exitEditMode()
        }
    }

    override fun createView(activity: Activity, parent: ViewGroup): View {
        // Because a parent is passed, inflate attaches the layout and returns the parent itself.
        // All later root.xxx lookups therefore search within parent.
        root = LayoutInflater.from(activity).inflate(R.layout.layout_completion_normal_view, parent)
        root.fake_tv.setOnClickListener {
            enterEditMode()
        }
        // Losing focus is the second way out of edit mode, alongside becoming invisible.
        root.content_et.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                exitEditMode()
            }
        }
        root.content_et.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // This fires on every edit, including the setText call in updateAnswer, so
                // restoring an answer also notifies the listener. A null Editable is reported as
                // "".
                completeListener?.onComplete(s?.toString() ?: "")
            }
        })
        root.content_fl.setBackgroundResource(R.drawable.bg_completion_unfocused)
        // Registers this slot for visibility and detach callbacks. onDetachedFromWindow removes it
        // again.
        presenter = ViewAttachmentRegistry.attach(activity, this)
        return root
    }

    override fun setAnswers(answers: List<String>) {
        this.answers = answers
    }

    override fun setCompleteListener(completeListener: CompletionView.CompleteListener) {
        this.completeListener = completeListener
    }

    override fun setTextSize(size: Float) {
        // Sets the size in dp on both views so the read-only and edit states match.
        root.content_et.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size)
        root.fake_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size)
    }

    // Changes only fake_tv, so getUserAnswer still returns the edit field's content.
    override fun showText(str: String) {
        root.fake_tv.text = str
        root.pen_iv.visibility = View.GONE
    }

    // Puts the slot in read-only display with the given text. If not editable, it is locked and
    // marked right or wrong like showResult, with the pen hidden. If editable, an empty answer
    // gets the unfocused background and pen icon, and a non-empty one gets the focused background.
    override fun updateAnswer(userAnswer: String, editable: Boolean) {
        root.content_et.setText(userAnswer)
        root.fake_tv.text = userAnswer
        root.content_et.visibility = View.GONE
        root.fake_tv.visibility = View.VISIBLE
        if (!editable) {
            root.content_et.isFocusable = false
            root.content_et.isEnabled = false
            root.fake_tv.isEnabled = false
            val background = if (isAnswerRight()) {
                root.answer_result_iv.setImageResource(R.mipmap.ic_completion_question_answer_right)
                R.drawable.bg_completion_right
            } else {
                root.answer_result_iv.setImageResource(R.mipmap.ic_completion_question_answer_wrong)
                R.drawable.bg_completion_wrong
            }
            root.content_fl.setBackgroundResource(background)
            root.answer_result_iv.visibility = View.VISIBLE
            root.pen_iv.visibility = View.GONE
        } else {
            if (userAnswer.isNotEmpty()) {
                root.content_fl.setBackgroundResource(R.drawable.bg_completion_focused)
                root.pen_iv.visibility = View.GONE
            } else {
                root.content_fl.setBackgroundResource(R.drawable.bg_completion_unfocused)
                root.pen_iv.visibility = View.VISIBLE
            }
        }
    }

    // Takes a snapshot of the accepted answers, the current correctness and the raw user text.
    override fun getBean(): CompletionView.CompletionBean {
        return CompletionView.CompletionBean().also {
            it.rightAnswer = answers
            it.isAnswerRight = isAnswerRight()
            it.userAnswer = getUserAnswer()
        }
    }

    override fun setMaxLength(maxLength: Int) {

    }

    override fun setMaxWidth(maxWidth: Int) {

    }

    override fun setFocusListener(notify: CompletionFocusListener) {

    }

}
