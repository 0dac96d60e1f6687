/*
 * Lets the user fill one blank by choosing an operator from a shared operation keyboard instead of
 * typing. createView inflates the layout and registers with the KeyboardHelper singleton for
 * dismiss events. Tapping the content frame opens the keyboard with this delegate passed in, and
 * each chosen key goes through setSymbol, which stores the symbol, shows its icon and reports it
 * to the complete listener. The frame's shading follows onAnchorChanged and onDismiss until
 * read-mode updateAnswer or showResult disables the frame and shows right or wrong.
 */
package com.belvatia.activity.widget.completion

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.belvatia.activity.R.id
import com.belvatia.activity.utils.ListUtils
import com.belvatia.activity.utils.keyboard.KeyboardHelper2
import com.belvatia.keyboard.Anchor
import com.belvatia.keyboard.KeyboardHelper
import com.belvatia.keyboard.operation.OperationAdapter
import com.belvatia.keyboard.symbol.Symbol
import com.belvatia.xxb.composition.R

class OperationCompletionDelegate : CompletionPart, KeyboardHelper.DismissListener {

    /**
     * Set in createView and cleared on detach; while it is null a tap does nothing, because the
     * keyboard needs the activity's window decor view.
     */
    private var activity: Activity? = null

    private lateinit var root: View

    private lateinit var answers: List<String>
    /**
     * The chosen operator; null means the blank is empty, and getUserAnswer then returns an empty
     * string.
     */
    private var symbol: Symbol? = null
    private var focusListener: CompletionFocusListener? = null
    private var completeListener: CompletionView.CompleteListener? = null

    override fun createView(activity: Activity, parent: ViewGroup): View {
        this.activity = activity
        root = LayoutInflater.from(activity).inflate(
            R.layout.layout_completion_operation_view,
            parent
        )
        root.findViewById<FrameLayout>(id.content_fl).setOnClickListener {
            onClickFakeContent()
        }
        root.findViewById<FrameLayout>(id.content_fl).setBackgroundResource(R.drawable.bg_completion_operation_unfocused)
        // The singleton keeps this listener until onDetachedFromWindow removes it, so each
        // createView needs a matching detach.
        KeyboardHelper.instance.addDismissListener(this)
        return root
    }

    fun onClickFakeContent() {
        if (activity == null) return
        // The keyboard is opened from the block passed to hideSoftInput, and the focus listener
        // receives the content frame before showOperation is called.
        KeyboardHelper2.hideSoftInput(root) {
            // open keyboard for operation
            focusListener?.onFocus(this.root.findViewById(id.content_fl))
            KeyboardHelper.instance.showOperation(
                this.root.context,
                    this.activity!!.window.decorView,
                this,
                object : OperationAdapter.OnItemClickListener {
                    override fun onItemClick(symbol: Symbol) {
                        // The first key compares with a fixed escaped string and only dismisses
                        // the keyboard, so the current symbol stays; "delete" clears the symbol;
                        // any other key becomes the answer.
                        when (symbol.realOperation) {
                            "\u786e\u8ba4" -> {
                                KeyboardHelper.instance.dismiss()
                            }
                            "delete" -> {
                                setSymbol(null)
                            }
                            else -> {
                                setSymbol(symbol)
                            }
                        }
                    }

                }
            )
        }
    }

    private fun setFocused() {
        root.findViewById<FrameLayout>(id.content_fl).setBackgroundResource(R.drawable.bg_completion_operation_focused)
    }

    /**
     * Resets to the unfocused shading only while no symbol is chosen and the frame is still
     * enabled, so a filled blank keeps its focused look and a locked blank keeps its right or
     * wrong background.
     */
    fun setUnfocused() {
        if (symbol == null && root.findViewById<FrameLayout>(id.content_fl).isEnabled) {
            root.findViewById<FrameLayout>(id.content_fl).setBackgroundResource(R.drawable.bg_completion_operation_unfocused)
        }
    }

    override fun getUserAnswer(): String {
        return symbol?.realOperation ?: ""
    }

    override fun updateAnswer(userAnswer: String, notify: Boolean) {
        // setSymbol reports to the complete listener even when notify is false; a string that
        // matches no known operation gives a null symbol and a blank icon.
        setSymbol(findSymbol(userAnswer))
        if (!notify) { // read
            // Read mode disables the frame so its click listener no longer fires, then marks the
            // answer right or wrong.
            root.findViewById<FrameLayout>(id.content_fl).isEnabled = false
            val bgRes: Int
            if (isAnswerRight()) {
                bgRes = R.drawable.bg_completion_operation_right
                root.findViewById<ImageView>(id.answer_result_iv).setImageResource(R.mipmap.ic_completion_question_answer_right)
            } else {
                bgRes = R.drawable.bg_completion_operation_wrong
                root.findViewById<ImageView>(id.answer_result_iv).setImageResource(R.mipmap.ic_completion_question_answer_wrong)
            }
            root.findViewById<FrameLayout>(id.content_fl).setBackgroundResource(bgRes)
            root.findViewById<ImageView>(id.answer_result_iv).visibility = View.VISIBLE
        } else if (userAnswer.isNotEmpty()) { // write
            root.findViewById<FrameLayout>(id.content_fl).setBackgroundResource(R.drawable.bg_completion_operation_focused)
        } else {
            root.findViewById<FrameLayout>(id.content_fl).setBackgroundResource(R.drawable.bg_completion_operation_unfocused)
        }
    }

    override fun showResult() {
        val bgRes =
            if (isAnswerRight()) {
                root.findViewById<ImageView>(id.answer_result_iv).setImageResource(R.mipmap.ic_completion_question_answer_right)
                R.drawable.bg_completion_operation_right
            } else {
                root.findViewById<ImageView>(id.answer_result_iv).setImageResource(R.mipmap.ic_completion_question_answer_wrong)
                R.drawable.bg_completion_operation_wrong
            }
        root.findViewById<FrameLayout>(id.content_fl).isEnabled = false
        root.findViewById<FrameLayout>(id.content_fl).setBackgroundResource(bgRes)
        root.findViewById<ImageView>(id.answer_result_iv).visibility = View.VISIBLE
    }

    override fun isAnswerRight(): Boolean {
        if (ListUtils.isNullOrEmpty(answers)) {
            return false
        }
        // Compares the chosen symbol's realOperation, trimmed, with each accepted answer exactly
        // and stops at the first match.
        for (i in 0 until answers.size) {
            if (TextUtils.equals(answers[i], getUserAnswer().trim())) {
                return true
            }
        }
        return false
    }

    override fun setMaxLength(maxLength: Int) {}

    override fun setTextSize(size: Float) {}

    override fun showText(str: String) {}

    override fun getBean(): CompletionView.CompletionBean {
        return CompletionView.CompletionBean().also {
            // 把\div，\times等手动拼成html格式
            val list = mutableListOf<String>().apply {
                // Example: answers \div and + become the span-wrapped \div and a plain +, while
                // userAnswer stays the raw operation string.
                for (s in answers) {
                    when(s) {
                        "\\times", "\\div", "\\approx" -> {
                            add("<span class=\"mathquill-embedded-latex\">$s</span>")
                        }
                        else -> add(s)
                    }
                }
            }
            it.rightAnswer = list
            it.isAnswerRight = isAnswerRight()
            it.userAnswer = getUserAnswer()
        }
    }

    override fun setAnswers(answers: List<String>) {
        this.answers = answers
    }

    override fun setFocusListener(notify: CompletionFocusListener) {
        focusListener = notify
    }

    override fun setCompleteListener(completeListener: CompletionView.CompleteListener) {
        this.completeListener = completeListener
    }

    override fun onDismiss() {
        setUnfocused()
    }

    /**
     * The focused shading follows whichever anchor the keyboard now serves; losing it falls back
     * to the rules in setUnfocused.
     */
    override fun onAnchorChanged(anchor: Anchor) {
        if (anchor == this) {
            setFocused()
        } else {
            setUnfocused()
        }
    }

    override fun onDetachedFromWindow() {
        // With the activity dropped, later taps do nothing, and unregistering lets the singleton
        // release this delegate.
        activity = null
        KeyboardHelper.instance.removeDismissListener(this)
    }

    override fun setMaxWidth(width: Int) {}

    private fun findSymbol(operation: String): Symbol? {
        return when(operation) {
            Symbol.equal.realOperation -> Symbol.equal
            Symbol.divide.realOperation -> Symbol.divide
            Symbol.delete.realOperation -> Symbol.delete
            Symbol.plus.realOperation -> Symbol.plus
            Symbol.minus.realOperation -> Symbol.minus
            Symbol.greater.realOperation -> Symbol.greater
            Symbol.less.realOperation -> Symbol.less
            Symbol.confirm.realOperation -> Symbol.confirm
            else -> null
        }
    }

    private fun setSymbol(symbol: Symbol?) {
        this.symbol = symbol
        if (symbol == null) {
            root.findViewById<ImageView>(id.content_iv).setImageDrawable(null)
        } else {
            root.findViewById<ImageView>(id.content_iv).setImageResource(symbol.iconRes)
        }
        // Every change is reported, including clearing, and a null symbol is reported as an empty
        // string.
        completeListener?.onComplete(symbol?.realOperation ?: "")
    }
}
