/*
 * Shows one self-graded answer question: the learner reveals the choices, then marks their own
 * answer right or wrong. The fragment draws the stem text and the optional stem audio. All flow
 * decisions go to a BigPresenterImpl, which calls back through the BigView methods to switch parts
 * of the layout on and off. Lifecycle events are forwarded to the presenter: first appearance
 * calls proceed, becoming invisible calls pause and destroying the view calls stop. Moving to the
 * next question goes through the parent's onNext.
 */
package com.belvatia.activity.ui.questions.big

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.View
import com.belvatia.activity.data.model.course.NewQuestionListBean.Question
import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.ui.questions.base.BaseQuestionFragment
import com.belvatia.activity.widget.ObservableScrollView
import com.belvatia.activity.widget.analysis.AnalysisFactory
import com.belvatia.activity.widget.analysis.BigAnalysisView
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.fragment_question_big.*

class BigFragment: BaseQuestionFragment(), BigView {

    companion object {
        /**
         * "mode" is written only when non-null, so for a null mode the key is absent from the
         * Bundle rather than stored with some default.
         */
        fun newInstance(question: Question, log: QLogBean?, last: Boolean, mode: Int?): BigFragment {
            return BigFragment().apply {
                val args = Bundle()
                args.putParcelable("question", question)
                args.putParcelable("log", log)
                args.putBoolean("last", last)
                if (mode != null) {
                    args.putInt("mode", mode)
                }
                arguments = args
            }
        }
    }

    private var presenter: BigPresenter? = null

    override fun getQuestionCount(): Int = 13

    override fun provideLayout(): Int = R.layout.fragment_question_big

    override fun setMode2(mode: Int) {
    }

    override fun logQuestionId(questionId: String) {
        debug_id?.text = questionId
        debug_id?.visibility = View.VISIBLE
    }

    override fun getScrollView(): ObservableScrollView? = course_scroll_view_big

    override fun hideNotice() {
        tv_big_notice.visibility = View.GONE
    }

    override fun showNotice() {
        tv_big_notice.visibility = View.VISIBLE
    }

    // Delegates to retry. In presenter state 0 this reveals the choices; in state 1 it moves on to
    // the next question.
    override fun refreshQuestion() {
        presenter?.retry()
    }

    override fun goNext() {
        parent?.onNext()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The presenter is stopped after super.onDestroyView(), and the stem view is reset so it
        // does not outlive the destroyed view.
        presenter?.stop()
        rtv_question.reset()
    }

    override fun onFirstAppear() {
        presenter?.proceed()
    }

    override fun onAnswerReady() {
        // A simulated tap on the audio icon. It has an effect only if setupQuestion attached a
        // click listener, which happens only when the stem has audio.
        audio_iv.performClick()
    }

    override fun onInvisible() {
        super.onInvisible()
        presenter?.pause()
    }

    override fun showChoices() {
        ll_big_choices_container.visibility = View.VISIBLE
    }

    override fun hideChoices() {
        ll_big_choices_container.visibility = View.GONE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both buttons submit the verdict first and then call navigateSummary. The presenter's
        // submitAnswer also calls navigateSummary itself.
        sb_right.setOnClickListener {
            presenter?.submitAnswer(true)
            navigateSummary()
        }
        sb_wrong.setOnClickListener {
            presenter?.submitAnswer(false)
            navigateSummary()
        }
        // The presenter exists only from here on. Calls made earlier, such as onFirstAppear or
        // refreshQuestion, reach a null presenter and do nothing.
        presenter = BigPresenterImpl(context, this)
        presenter?.start()
        attachPresenter(presenter)
    }

    override fun setupQuestion(question: Question, isCollected: Boolean, log: QLogBean?) {
        rtv_question.setText(question.stem)
        if (question.stemAudio.isNullOrEmpty()) {
            audio_iv.visibility = View.GONE
        } else {
            audio_iv.visibility = View.VISIBLE
            audio_iv.setOnClickListener {
                presenter?.playStemAudio()
            }
        }
        updateCollectState(question)
        setLastWithVideos()
        showContent()
    }

    override fun setupQuestionWithOptions(question: Question, options: List<String>?, mode: Int) {
        // The previous widget is removed first. proceed and restart can each build an analysis,
        // and without this step the views would stack up in the container.
        analysisWidget?.let {
            ll_question_container.removeView(it.view)
        }
        // The presenter passes a logged status or the value 2 as mode. For example, restart passes
        // 2, so the flag mode != 1 is true.
        analysisWidget = AnalysisFactory.createBasicAnalysis(ll_question_container, question, mode, View.OnClickListener {
            presenter?.toggleAudio()
        }, mode != 1, isLast, explainVideos)
        ll_question_container.addView(analysisWidget!!.view)
    }

    // This only styles the widget when it is a BigAnalysisView. Otherwise, including when no
    // widget exists yet, the call is a no-op.
    override fun setResult(result: Int) {
        (analysisWidget as? BigAnalysisView)?.setStyle(result)
    }

    override fun onStemAudioStart() {
        val drawable = audio_iv.drawable
        if (drawable is AnimationDrawable) {
            // Setting isOneShot to false makes the animation loop for the whole playback, until
            // onStemAudioEnd stops it.
            drawable.isOneShot = false
            drawable.start()
        }
    }

    override fun onStemAudioEnd() {
        val drawable = audio_iv.drawable
        if (drawable is AnimationDrawable) {
            drawable.stop()
            // This rewinds to the first frame, so the icon returns to its idle look instead of
            // freezing mid-animation.
            drawable.selectDrawable(0)
        }
    }

    override fun setupQuestionWithLog(question: Question, log: QLogBean, userAnswers: List<String>, isChoicesMode: Boolean) {
        hideNotice()
    }

}
