/*
 * Shows one multiple-choice question (stem text, optional stem audio and images, and an answer
 * panel) and hands every user action to a ChoicePresenterImpl built in onViewCreated. The
 * presenter fills the views back through the ChoiceView callbacks: setupQuestion,
 * setupQuestionWithLog, setupQuestionWithOptions and the stem audio start and end hooks. The panel
 * reports each choice through onAnswered. refreshQuestion acts as submit-then-advance: while the
 * panel is unsubmitted it reveals and records the answer, and once submitted it moves the parent
 * on. Until onViewCreated has run, presenter calls do nothing.
 */
package com.belvatia.activity.ui.questions.choice

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.View
import com.belvatia.activity.data.model.course.NewQuestionListBean
import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.notify.SubQuestionStatusNotify
import com.belvatia.activity.extensions.loadWithImageInfo
import com.belvatia.activity.ui.questions.base.BaseQuestionFragment
import com.belvatia.activity.ui.questions.cloze.IClozeSubChoiceListener
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.activity.utils.ScreenUtils
import com.belvatia.activity.widget.ObservableScrollView
import com.belvatia.activity.widget.analysis.AnalysisFactory
import com.belvatia.activity.widget.exercisechoice.ExerciseChoicePanel
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.fragment_question_choice.*

class ChoiceFragment : BaseQuestionFragment(), ChoiceView, ExerciseChoicePanel.AnswerListener {

    companion object {

        /**
         * Packs every input into the fragment arguments, and the mode key is written only when
         * mode is non-null. ChoicePresenterImpl.start later reads the listener (stored as a
         * Parcelable) and the cloze flag back.
         */
        fun newInstance(question: NewQuestionListBean.Question, bean: QLogBean?, last: Boolean, mode: Int? = null, listener: IClozeSubChoiceListener? = null, isFromCloze: Boolean = false): ChoiceFragment {
            val fragment = ChoiceFragment()
            val bundle = Bundle()
            bundle.putParcelable("question", question)
            bundle.putParcelable("subQuestionListener", listener)
            bundle.putParcelable("log", bean)
            bundle.putBoolean("last", last)
            bundle.putBoolean("isFromCloze", isFromCloze)
            if (mode != null) {
                bundle.putInt("mode", mode)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    // Null until onViewCreated, so every use goes through a safe call.
    private var presenter: ChoicePresenter? = null

    // In interactive mode the answer is recorded and the parent advances at once. Otherwise, while
    // the panel is unsubmitted, the correct answer is revealed and the choice is recorded, and a
    // wrong choice scrolls to the analysis. Once the panel is submitted, the parent advances.
    override fun refreshQuestion() {
        val panel = ecp_choices ?: return
        if (presenter?.isInteractiveMode() == true || panel.submitted) {
            if (presenter?.isInteractiveMode() == true) {
                presenter?.selectAnswer(panel.lastSelectedOption, panel.answerRight)
            }
            parent?.onNext()
        } else {
            panel.showCorrectAnswer()
            presenter?.selectAnswer(panel.lastSelectedOption, panel.answerRight)
            if (!panel.answerRight) {
                scrollToAnalysis()
            }
        }
    }

    override fun onAnswerReady() {
        // Goes through the click listener set in setupQuestion, so stem audio plays only when the
        // question has one.
        audio_iv.performClick()
    }

    override fun getScrollView(): ObservableScrollView {
        return course_scroll_view_choice
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the presenter before clearing the stem text and the panel's selections.
        presenter?.stop()
        rtv_question.reset()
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
        // A new presenter is built for each view. Its start reads the cloze listener and flag from
        // the arguments before it is attached.
        val presenter = ChoicePresenterImpl(context, this)
        this.presenter = presenter
        presenter.start()
        attachPresenter(presenter)
    }

    override fun getQuestionCount(): Int {
        // A plain choice question counts as exactly one question.
        return 1
    }

    override fun logQuestionId(id: String) {
        // The debug id label stays hidden for questions shown inside a cloze.
        if (presenter?.isFromCloze() != true) {
            debug_id?.text = id
            debug_id?.visibility = View.VISIBLE
        }
    }

    override fun onStemAudioEnd() {
        val drawable = audio_iv.drawable
        (drawable as? AnimationDrawable)?.apply {
            stop()
            selectDrawable(0)
        }
    }

    override fun onStemAudioStart() {
        val drawable = audio_iv.drawable
        (drawable as? AnimationDrawable)?.apply {
            // Loops the icon animation until onStemAudioEnd stops it and resets it to its first
            // frame.
            isOneShot = false
            start()
        }
    }


    override fun provideLayout(): Int = R.layout.fragment_question_choice

    override fun setMode2(mode: Int) {
        ecp_choices.mode = mode
        // isReadOnly switches the panel into its exam form.
        ecp_choices.setToExam(isReadOnly)
    }

    override fun setupQuestion(question: NewQuestionListBean.Question, last: Boolean, log: QLogBean?) {
        rtv_question.setText(question.stem)
        // Inside a cloze the stem text is hidden.
        rtv_question.visibility = if (presenter?.isFromCloze() == true) View.GONE else View.VISIBLE
        if (question.stemAudio.isNullOrEmpty()) {
            audio_iv.visibility = View.GONE
        } else {
            audio_iv.visibility = View.VISIBLE
            audio_iv.setOnClickListener {
                presenter?.playStemAudio()
            }
        }
        if (question.stemImage == null && question.bodyImage == null) {
            images_ll.visibility = View.GONE
        } else {
            images_ll.visibility = View.VISIBLE
            // Images are fitted to the screen width less 40 dp, and a missing width or height is
            // passed as 0.
            val screenWidth = ScreenUtils.getScreenWidth() - DimensionUtils.dpToPx(40f)

            stem_image_iv.loadWithImageInfo(question.stemImage?.url, question.stemImage?.width ?: 0, question.stemImage?.height ?: 0, screenWidth)
            body_image_iv.loadWithImageInfo(question.bodyImage?.url, question.bodyImage?.width ?: 0, question.bodyImage?.height ?: 0, screenWidth)
        }
        ecp_choices.setQuestion(question, this, log)

        updateCollectState(question)
        resetAnalysis()
        showContent()
    }

    override fun setupQuestionWithLog(question: NewQuestionListBean.Question, log: QLogBean, userAnswers: List<String>, last: Boolean) {
        ecp_choices.setQuestion(question, this, log)
        navigateSummary()
    }

    override fun setupQuestionWithOptions(question: NewQuestionListBean.Question, userAnswers: List<String>?, status: Int) {
        // Read-only questions never get an analysis widget.
        if (isReadOnly) return
        if (analysisWidget != null) {
            // Removes the previous analysis widget so that repeated calls leave only one in the
            // container.
            ll_question_container.removeView(analysisWidget!!.view)
        }
        // The first user answer, or empty text when the list is null, feeds the analysis. The flag
        // status != 1 is true for every status other than 1, e.g. for 0 or 2.
        analysisWidget = AnalysisFactory.createInputAnalysis(ll_question_container, question, status, userAnswers?.get(0)
                ?: "", View.OnClickListener {
            presenter?.toggleAudio()
        }, status != 1, isLast(), explainVideos)
        ll_question_container.addView(analysisWidget!!.view)
    }

    override fun onAnswered(answer: String, answerRight: Boolean, userAnswer: String?) {
        // Every answer goes to the cloze path, which sends nothing when no listener exists. Only
        // interactive mode also records the answer right away.
        navigateSummary()
        presenter?.selectClozeAnswer(answer, answerRight, userAnswer)
        if (presenter?.isInteractiveMode() == true) {
            presenter?.selectAnswer(answer, answerRight)
        }
    }

    override fun handleStatusNotify(notify: SubQuestionStatusNotify) {
        // Any sub-question status change runs the same submit-or-advance step as refreshQuestion.
        refreshQuestion()
    }
}
