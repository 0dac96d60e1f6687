/*
 * Shows a listening question: an HTML stem with images sized to the screen, a play button whose
 * audio the presenter runs, an ExerciseChoicePanel for the choices and an analysis widget added
 * below them. The presenter is built and started in onViewCreated, proceeds on onFirstAppear,
 * pauses when the fragment is hidden and stops in onDestroyView. It calls back into the setup
 * methods and the audio start and end hooks. Answers reach it through selectOption, at once from
 * onAnswered in interactive mode, otherwise later from refreshQuestion.
 */
package com.belvatia.activity.ui.questions.listen

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.View
import com.belvatia.xxb.composition.R
import com.belvatia.activity.data.model.course.NewQuestionListBean.Question
import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.image.html.HtmlImageGetter
import com.belvatia.activity.ui.questions.base.BaseQuestionFragment
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.activity.utils.ScreenUtils
import com.belvatia.activity.widget.analysis.AnalysisFactory
import com.belvatia.activity.widget.exercisechoice.ExerciseChoicePanel
import com.kniost.library.EnhancedHtml
import kotlinx.android.synthetic.main.fragment_question_listen.*

class ListenFragment : BaseQuestionFragment(), ListenView, ExerciseChoicePanel.AnswerListener {

    override fun getQuestionCount(): Int = 11

    override fun provideLayout(): Int = R.layout.fragment_question_listen

    private var presenter: ListenPresenter? = null

    override fun setupQuestion(question: Question, last: Boolean, log: QLogBean?) {
        context?.let {
            val padding = DimensionUtils.dpToPx(66f)
            // Images span the screen width minus 66dp; if dpToPx(66f) gives 198 on a 1080-pixel
            // screen, images are 882 pixels wide.
            val imageSize = ScreenUtils.getScreenWidth() - padding
            val text = EnhancedHtml.a(it, question.stem, 0, HtmlImageGetter(context, tv_stem, imageSize), null, null, imageSize)

            tv_stem.text = text
            iv_play.setOnClickListener {
                presenter?.playStemAudio()
            }

            navigateNext()

            // Answer
            analysisWidget?.let {
                ll_question_container.removeView(it.view)
                analysisWidget = null
            }

            ecp_choices.setQuestion(question, this, log)
        }

        // These calls run even when context is null, though the stem and choices are then left
        // unset.
        updateCollectState(question)
        scrollToTop()
        showContent()
    }

    // The panel restores the choice from the log; userAnswers and last are not used here.
    override fun setupQuestionWithLog(question: Question, log: QLogBean, userAnswers: List<String>, last: Boolean) {
        ecp_choices.setQuestion(question, this, log)
        navigateSummary()
    }

    override fun setupQuestionWithOptions(question: Question, options: List<String>?, status: Int) {
        if (isReadOnly()) return
        // Answer
        analysisWidget?.let {
            ll_question_container.removeView(it.view)
        }
        // Only the first option is shown as the answer, and null options give an empty string.
        val answer = options?.get(0) ?: ""
        // Tapping the analysis toggles audio through the presenter; the last flag is true whenever
        // status is not 1.
        analysisWidget = AnalysisFactory.createInputAnalysis(ll_question_container, question, status, answer, View.OnClickListener {
            presenter?.toggleAudio()
        }, status != 1 || false)

        ll_question_container.addView(analysisWidget!!.view)
    }

    override fun onStemAudioStart() {
        // If the drawable is not an AnimationDrawable, the method returns and the button stays
        // enabled.
        val animation = iv_play.drawable as? AnimationDrawable ?: return
        animation.apply {
            isOneShot = false
            start()
        }
        // The button stays disabled while the audio plays, so the stem audio cannot start again
        // until onStemAudioEnd.
        iv_play.isEnabled = false
    }

    override fun onStemAudioEnd() {
        val animation = iv_play.drawable as? AnimationDrawable ?: return
        animation.apply {
            stop()
            // Resets to the first frame so the idle icon shows.
            selectDrawable(0)
        }
        iv_play.isEnabled = true
    }

    override fun refreshQuestion() {
        ecp_choices?.also { choices ->
            if (presenter?.isInteractiveMode() == true || choices.submitted) {
                if (presenter?.isInteractiveMode() == true)
                    presenter?.selectOption(choices.lastSelectedOption, choices.answerRight)
                parent?.onNext()
            } else {
                choices.showCorrectAnswer()
                presenter?.selectOption(choices.lastSelectedOption, choices.answerRight)
                if (!choices.answerRight) scrollToAnalysis()
            }
        }

    }

    override fun onAnswered(selectedOption: String, correct: Boolean, variant: String?) {
        navigateSummary()
        // Outside interactive mode, the answer waits for refreshQuestion.
        if (presenter?.isInteractiveMode() == true) {
            presenter?.selectOption(selectedOption, correct)
        }
    }

    override fun onAnswerReady() {
        // Starts the stem audio through the same click listener as a tap.
        iv_play.performClick()
    }

    override fun getScrollView() = course_scroll_view_choice

    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.stop()
        ecp_choices.clearSelections()
    }

    override fun onFirstAppear() {
        presenter?.proceed()
    }

    override fun onInvisible() {
        super.onInvisible()
        presenter?.pause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter = ListenQuestionPresenter(context, this)
        presenter?.start()
        attachPresenter(presenter)
    }

    override fun logQuestionId(id: String) {
        debug_id?.text = id
        debug_id?.visibility = View.VISIBLE
    }

    override fun setMode2(mode: Int) {
        ecp_choices.mode = mode
        ecp_choices.setToExam(isReadOnly())
    }

    companion object {
        fun newInstance(question: Question, log: QLogBean?, last: Boolean, mode: Int?): ListenFragment {
            val exercise = ListenFragment()
            val arguments = Bundle()
            arguments.putParcelable("question", question)
            arguments.putParcelable("log", log)
            arguments.putBoolean("last", last)
            // A null mode leaves the key out of the arguments.
            if (mode != null) {
                arguments.putInt("mode", mode)
            }
            exercise.arguments = arguments
            return exercise
        }
    }
}
