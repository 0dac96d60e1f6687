/*
 * Shows a fill-in-the-blank question in a rich text view, with optional stem audio and stem and
 * body images, and hands answer state to a presenter. The presenter is created, started and
 * attached in onViewCreated. It proceeds on first appearance, is released and paused when the
 * fragment becomes invisible, and is stopped in onDestroyView. A completion listener on the rich
 * text view picks summary or next navigation and reports results. A keyboard height listener pads
 * the container and scrolls the focused blank above the keyboard.
 */
package com.belvatia.activity.ui.questions.completion

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.View
import com.belvatia.activity.data.model.course.NewQuestionListBean.Question
import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.extensions.loadWithImageInfo
import com.belvatia.activity.notify.SubQuestionStatusNotify
import com.belvatia.activity.ui.questions.base.BaseQuestionFragment
import com.belvatia.activity.ui.questions.cloze.IClozeSubChoiceListener
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.activity.utils.ScreenUtils
import com.belvatia.activity.utils.keyboard.KeyboardHelper2
import com.belvatia.activity.widget.ObservableScrollView
import com.belvatia.activity.widget.analysis.AnalysisFactory
import com.belvatia.activity.widget.completion.CompletionFocusListener
import com.belvatia.activity.widget.completion.CompletionView.CompletionBean
import com.belvatia.activity.widget.richtext.RichTextView
import com.belvatia.keyboard.KeyboardHelper
import kotlinx.android.synthetic.main.fragment_question_completion.*

class CompletionFragment : BaseQuestionFragment(), CompletionQuestionView, KeyboardHelper.HeightListener {
    // Assigned only in onViewCreated, and every call uses a safe call, so callbacks that arrive
    // before then do nothing.
    private var presenter: CompletionPresenter? = null
    // Holds the last blank reported by the rich text view's focus listener; onHeightChanged
    // scrolls to bring it into view.
    private var focusedView: View? = null

    override fun getQuestionCount() = 2

    override fun provideLayout() = com.belvatia.xxb.composition.R.layout.fragment_question_completion

    // Hides both the system soft keyboard, which needs an attached activity, and the custom
    // keyboard singleton.
    private fun hideKeyboard() {
        activity?.apply { KeyboardHelper2.hideKeyboard(this) }
        KeyboardHelper.instance.dismiss()
    }

    override fun onPause() {
        super.onPause()
        hideKeyboard()
    }

    override fun onInvisible() {
        super.onInvisible()
        presenter?.releaseResources()
        presenter?.pause()
    }

    override fun getScrollView(): ObservableScrollView = course_scroll_view_completion

    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.stop()
        rtv_question.reset()
        // Balances the addHeightListener in onViewCreated, so the singleton stops calling back
        // into a destroyed view.
        KeyboardHelper.instance.removeHeightListener(this)
    }

    override fun onFirstAppear() {
        presenter?.proceed()
    }

    // When checked, inputs are cleared before the results and their validity are passed to the
    // presenter; the summary is then shown and the keyboard hidden.
    override fun onAnswerChecked(checked: Boolean) {
        if (checked) {
            rtv_question.clearInputs()
        }
        presenter?.showResults(rtv_question.userResults, rtv_question.allInputsValid())
        navigateSummary()
        hideKeyboard()
    }

    override fun onAnswerReady() {
        // Replays the stem audio through the click listener set in setupQuestion; that listener is
        // set only when stemAudio is non-empty.
        audio_iv.performClick()
    }

    override fun refreshParent() {
        parent?.onNext()
    }

    override fun refreshQuestion() {
        presenter?.reset()
    }

    override fun setupQuestion(question: Question, last: Boolean, logBean: QLogBean?) {
        rtv_question.setText(question.correctStem2)
        // True for both null and empty: for null, null != false gives true, so the icon is hidden.
        if (question.stemAudio?.isEmpty() != false) {
            audio_iv.visibility = View.GONE
        } else {
            audio_iv.visibility = View.VISIBLE

            audio_iv.setOnClickListener { presenter?.playStemAudio() }
        }

        // The row is hidden only when both images are null; if just one is null, its loader
        // receives a null url and a size of 0 by 0.
        if (question.stemImage == null && question.bodyImage == null) {
            images_ll.visibility = View.GONE
        } else {
            images_ll.visibility = View.VISIBLE
            val imageWidth = ScreenUtils.getScreenWidth() - DimensionUtils.dpToPx(40f)
            stem_image_iv.loadWithImageInfo(question.stemImage?.url, question.stemImage?.width
                    ?: 0, question.stemImage?.height ?: 0, imageWidth)

            body_image_iv.loadWithImageInfo(question.bodyImage?.url, question.bodyImage?.width
                    ?: 0, question.bodyImage?.height ?: 0, imageWidth)
        }

        // Complete input shows the summary. Incomplete input moves to the next question only in
        // non-interactive mode; a null presenter counts as interactive. Results are reported in
        // either case, with complete passed as the immediately flag.
        rtv_question.setCompletionCompleteListener(object : RichTextView.CompletionCompleteListener {
            override fun onCompletionComplete(complete: Boolean) {
                if (complete) {
                    navigateSummary()
                } else if (!(presenter?.isInteractiveMode() ?: true)) {
                    navigateNext()
                }
                rtv_question?.let {
                    presenter?.showResultsAndFeedback(it.userResults, it.allInputsValid(), complete)
                }
            }
        })

        updateCollectState(question)
        setLastWithVideos()
        showContent()
    }

    override fun onStemAudioStart() {
        (audio_iv.drawable as? AnimationDrawable)?.apply {
            isOneShot = false
            start()
        }
    }

    override fun onStemAudioEnd() {
        (audio_iv.drawable as? AnimationDrawable)?.apply {
            stop()
            // Returns the icon to its first frame, so it looks idle again.
            selectDrawable(0)
        }
    }

    // Restores an answered question: summary first, then the saved answers, then cleared inputs.
    override fun setupQuestionWithLog(question: Question, log: QLogBean, userAnswers: List<CompletionBean>, last: Boolean) {
        navigateSummary()
        rtv_question.setUserResults(userAnswers)
        rtv_question.clearInputs()
    }

    override fun setupQuestionWithOptions(question: Question, options: List<CompletionBean>?, mode: Int) {
        // Read-only mode gets no analysis widget.
        if (isReadOnly) {
            return
        }
        // Removes the previous widget first, so the container never holds two.
        if (analysisWidget != null) {
            ll_question_container.removeView(analysisWidget!!.view)
        }
        analysisWidget = AnalysisFactory.createChoiceAnalysis(ll_question_container, question, mode,
                options, View.OnClickListener { presenter?.toggleAudio() }, mode != 1, isLast, explainVideos)
        ll_question_container.addView(analysisWidget!!.view)
    }

    override fun logQuestionId(id: String) {
        debug_id.text = id
        debug_id.visibility = View.VISIBLE
    }

    override fun handleStatusNotify(notify: SubQuestionStatusNotify) {
        presenter?.reset()
    }

    // The height listener is registered before the presenter exists. The presenter is started
    // before it is attached to the base fragment.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindKeyboardDismiss(view)

        //点击空白区域收起键盘
        course_scroll_view_completion.setOnClickListener {
            hideKeyboard()
        }
        rtv_question.setFocusedNotify(object : CompletionFocusListener {
            override fun onFocus(view: View) {
                focusedView = view
            }
        })
        KeyboardHelper.instance.addHeightListener(this)
        presenter = CompletionQuestionPresenter(context, this@CompletionFragment)
        presenter?.start()
        attachPresenter(presenter)
    }

    override fun onHeightChanged(height: Int) {
        // Bottom padding equal to the keyboard height lets content scroll above it; a height of 0
        // resets it.
        ll_question_container.setPadding(0, 0, 0, height)
        if (height != 0 && focusedView != null) {
            val location = IntArray(2)
            focusedView!!.getLocationOnScreen(location)
            val visibleBottom = ScreenUtils.getScreenHeight() - height
            // Overlap of the focused view's bottom with the keyboard top. Example: screen 2000,
            // keyboard 800, visibleBottom 1200; view top 1100, height 150, bottom 1250, so it
            // scrolls by 50.
            val padding = (location[1] + focusedView!!.measuredHeight) - visibleBottom
            if (padding > 0) {
                scrollView.scrollBy(0, padding)
            }
        }
    }

    override fun setMode2(mode: Int) {
        rtv_question.setMode(mode)
        rtv_question.setToExam(isReadOnly)
    }

    companion object {
        fun newInstance(question: Question, log: QLogBean?, isLast: Boolean, mode: Int? = null, listener: IClozeSubChoiceListener? = null): CompletionFragment {
            val fragment = CompletionFragment()
            val args = Bundle()
            args.putParcelable("question", question)
            args.putParcelable("subQuestionListener", listener)
            args.putParcelable("log", log)
            args.putBoolean("last", isLast)
            // Mode is stored only when given, so a reader can tell whether it was absent.
            if (mode != null) {
                args.putInt("mode", mode)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
