/*
 * A fill-in blank whose answer is a formula, entered on a formula keyboard and rendered as an HTML
 * span in the fake_tv text view. createView inflates the layout and registers for keyboard
 * dismissals. Tapping the content box hides the soft input, reports focus, and opens the formula
 * keyboard with the current answer; the keyboard's result flows through setAnswer, which stores
 * it, renders it and notifies the complete listener. updateAnswer and showResult compare the
 * answer with the expected strings, then show the right or wrong look and disable the box.
 * createView must run before any view method, and setAnswers must run before isAnswerRight or
 * getBean.
 */
package com.belvatia.activity.widget.completion

import android.app.Activity
import android.content.res.Resources
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.belvatia.activity.R.id
import com.belvatia.activity.image.html.HtmlImageGetter
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.activity.utils.ListUtils
import com.belvatia.activity.utils.keyboard.KeyboardHelper2
import com.belvatia.keyboard.Anchor
import com.belvatia.keyboard.KeyboardHelper
import com.belvatia.keyboard.core.FormulaStateManager
import com.belvatia.xxb.composition.R
import com.kniost.library.EnhancedHtml
import com.kniost.library.HtmlConfig

class MathCompletionDelegate : CompletionPart, KeyboardHelper.DismissListener {
    /**
     * Assigned in createView; every view method reads it, so calling one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var root: View
    /**
     * Set only by setAnswers; isAnswerRight and getBean throw if they run before it.
     */
    private lateinit var answers: List<String>
    /**
     * Stays null until the first setAnswer; getUserAnswer turns null into an empty string.
     */
    private var currentAnswer: String? = null
    private var listener: CompletionFocusListener? = null
    private var activity: Activity? = null
    private var completeListener: CompletionView.CompleteListener? = null
    /**
     * Set by setMaxLength, since setMaxWidth ignores its argument; it is used only as the pixel
     * width written into getBean's spans.
     */
    private var width = 0
    /**
     * Built once per instance; the scale is 0.75 times the system density, for example 1.5 on a
     * density-2.0 screen.
     */
    private val htmlConfig = HtmlConfig.a().apply {
        a(HtmlConfig.ScaleType.DENSITY)
        a(0.75f * (Resources.getSystem().displayMetrics.density))
        a(HtmlConfig.ImgAlignment.VERTICAL_CENTER)
        b(HtmlConfig.ImgAlignment.VERTICAL_CENTER)
    }.a()

    override fun createView(activity: Activity, parent: ViewGroup): View {
        this.activity = activity
        root =
                LayoutInflater.from(activity).inflate(R.layout.layout_completion_math_view, parent)
        // A disabled view does not deliver clicks, so disabling content_fl after grading also
        // stops the keyboard from opening.
        root.findViewById<FrameLayout>(id.content_fl).setOnClickListener {
            onClickFakeContent()
        }
        root.findViewById<FrameLayout>(id.content_fl)
                .setBackgroundResource(R.drawable.bg_completion_unfocused)
        // Paired with removeDismissListener in onDetachedFromWindow.
        KeyboardHelper.instance.addDismissListener(this)
        return root
    }

    override fun setAnswers(answers: List<String>) {
        this.answers = answers
    }

    override fun setFocusListener(notify: CompletionFocusListener) {
        this.listener = notify
    }

    override fun setCompleteListener(completeListener: CompletionView.CompleteListener) {
        this.completeListener = completeListener
    }

    override fun setMaxWidth(width: Int) {
    }

    override fun setMaxLength(width: Int) {
        this.width = width
    }

    override fun showText(str: String) {
    }

    override fun setTextSize(size: Float) {
        root.findViewById<TextView>(id.fake_tv).setTextSize(TypedValue.COMPLEX_UNIT_DIP, size)
    }

    override fun updateAnswer(
        userAnswer: String,
        editable: Boolean
    ) {
        // Restoring an answer this way also fires completeListener, as a keyboard entry does.
        setAnswer(userAnswer)
        // A non-editable blank is shown as graded: it is disabled, marked right or wrong, and the
        // pen is hidden.
        if (!editable) {
            root.findViewById<FrameLayout>(id.content_fl).isEnabled = false
            val bgId: Int
            if (isAnswerRight()) {
                bgId = R.drawable.bg_completion_right
                root.findViewById<ImageView>(id.answer_result_iv)
                        .setImageResource(R.mipmap.ic_completion_question_answer_right)
            } else {
                bgId = R.drawable.bg_completion_wrong
                root.findViewById<ImageView>(id.answer_result_iv)
                        .setImageResource(R.mipmap.ic_completion_question_answer_wrong)
            }
            root.findViewById<FrameLayout>(id.content_fl).setBackgroundResource(bgId)
            root.findViewById<ImageView>(id.answer_result_iv).visibility = View.VISIBLE
            root.findViewById<ImageView>(id.pen_iv).visibility = View.GONE
        } else {
            // For an editable blank, the look depends only on whether the restored answer is
            // empty.
            if (userAnswer.isNotEmpty()) {
                root.findViewById<FrameLayout>(id.content_fl)
                        .setBackgroundResource(R.drawable.bg_completion_focused)
                root.findViewById<ImageView>(id.pen_iv).visibility = View.GONE
            } else {
                root.findViewById<FrameLayout>(id.content_fl)
                        .setBackgroundResource(R.drawable.bg_completion_unfocused)
                root.findViewById<ImageView>(id.pen_iv).visibility = View.VISIBLE
            }
        }
    }

    private fun setAnswer(answer: String) {
        currentAnswer = answer
        renderFormula(answer)
        completeListener?.onComplete(answer)
    }

    override fun getBean(): CompletionView.CompletionBean {
        val completionBean = CompletionView.CompletionBean()
        val result = mutableListOf<String>()
        for (answer in answers) {
            // For example, width 120 and answer x^2 give a span with style "width: 120px; height:
            // 0px;" around x^2.
            result.add("<span class=\"mathquill-embedded-latex\" style=\"width: ${width}px; height: 0px;\">$answer</span>")
        }
        completionBean.rightAnswer = result
        completionBean.isAnswerRight = isAnswerRight()
        completionBean.userAnswer = getUserAnswer()
        return completionBean
    }

    override fun onAnchorChanged(anchor: Anchor) {
        // The blank looks focused only while it is the keyboard's current anchor.
        if (anchor == this) {
            showFocusedState()
        } else {
            showUnfocusedState()
        }
    }

    private fun showFocusedState() {
        root.findViewById<FrameLayout>(id.content_fl).setBackgroundResource(R.drawable.bg_completion_focused)
        root.findViewById<ImageView>(id.pen_iv).visibility = View.GONE
        root.findViewById<TextView>(id.fake_tv).visibility = View.VISIBLE
    }

    override fun isAnswerRight(): Boolean {
        // With no expected answers, the blank can never be right.
        if (ListUtils.isNullOrEmpty(answers)) return false
        answers.forEach {
            // Only the user's answer is trimmed, so " x+1 " matches "x+1", but an expected "x+1 "
            // never matches.
            if (TextUtils.equals(it, getUserAnswer().trim())) return true
        }
        return false
    }

    fun onClickFakeContent() {
        // The activity is cleared on detach, so taps after that do nothing.
        activity ?: return
        val root = root
        // The click notification and the keyboard both wait for the callback given to
        // hideSoftInput.
        KeyboardHelper2.hideSoftInput(root) {
            listener?.onFocus(root.findViewById<FrameLayout>(id.content_fl))
            // The keyboard starts from the current answer, or from an empty string if there is
            // none, and each result goes back through setAnswer.
            KeyboardHelper.instance.showFormula(
                root.context,
                activity!!.window.decorView,
                this,
                currentAnswer ?: ""
            ) {
                setAnswer(it)
            }
        }
    }

    fun showUnfocusedState() {
        // A blank that holds an answer keeps its focused look after it loses focus, and a disabled
        // (graded) blank is left unchanged.
        if (currentAnswer.isNullOrEmpty()) {
            if (root.findViewById<FrameLayout>(id.content_fl).isEnabled) {
                root.findViewById<FrameLayout>(id.content_fl).setBackgroundResource(R.drawable.bg_completion_unfocused)
                root.findViewById<ImageView>(id.pen_iv).visibility = View.VISIBLE
                root.findViewById<TextView>(id.fake_tv).visibility = View.INVISIBLE
            }
        }
    }

    private fun renderFormula(source: String) {
        activity?.let {
            // The available width is root's current width less dpToPx(14f); it is passed both to
            // the image getter and to the renderer.
            val maxWidth = root.width - DimensionUtils.dpToPx(14f)
            // Unlike the spans in getBean, this span has no width style.
            val latex = "<span class=\"mathquill-embedded-latex\">${source}</span>"
            // Rendering is skipped when the activity is null, so an answer set after detach is
            // stored but not displayed.
            val spanned = EnhancedHtml.a(
                it, latex, 0, HtmlImageGetter(
                    it, root.findViewById<TextView>(id.fake_tv), maxWidth
                ),null, htmlConfig, maxWidth
            )
            root.findViewById<TextView>(id.fake_tv).text = spanned
            root.findViewById<TextView>(id.fake_tv).visibility = View.VISIBLE
        }
    }

    override fun getUserAnswer(): String {
        return currentAnswer ?: ""
    }

    /**
     * Unlike updateAnswer, this leaves pen_iv as it is and forces fake_tv to be visible.
     */
    override fun showResult() {
        val bgId: Int
        if (isAnswerRight()) {
            bgId = R.drawable.bg_completion_right
            root.findViewById<ImageView>(id.answer_result_iv)
                .setImageResource(R.mipmap.ic_completion_question_answer_right)
        } else {
            bgId = R.drawable.bg_completion_wrong
            root.findViewById<ImageView>(id.answer_result_iv)
                .setImageResource(R.mipmap.ic_completion_question_answer_wrong)
        }
        root.findViewById<FrameLayout>(id.content_fl).isEnabled = false
        root.findViewById<FrameLayout>(id.content_fl).setBackgroundResource(bgId)
        root.findViewById<TextView>(id.fake_tv).visibility = View.VISIBLE
        root.findViewById<ImageView>(id.answer_result_iv).visibility = View.VISIBLE
    }

    override fun onDetachedFromWindow() {
        // Clearing the activity turns later taps and renders into no-ops.
        activity = null
        FormulaStateManager.instance.reset()
        KeyboardHelper.instance.removeDismissListener(this)
    }

    override fun onDismiss() {
        // Closing the keyboard resets the look just as losing the anchor does.
        showUnfocusedState()
    }
}
