/*
 * Hosts the click-set question screen: a ClickSetPanel (csp_panel) shows the question, and a
 * ClickSetPresenterImpl drives it. The presenter calls back into setupQuestion or
 * setupQuestionWithLog, which configure the panel. The panel's completion callbacks and
 * refreshQuestion send the panel's answers back through submitAnswers. The lifecycle order is
 * fixed: the presenter is started when the view is created, proceeds on first appearance, is
 * paused when the fragment becomes invisible, and is stopped before the panel is released when the
 * view is destroyed. Interactive mode decides whether finished answers are reported and how
 * navigation moves on.
 */
package com.belvatia.activity.ui.questions.clickset

import android.os.Bundle
import android.view.View
import com.belvatia.activity.data.model.course.NewQuestionListBean.Question
import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.ui.questions.base.BaseQuestionFragment
import com.belvatia.activity.widget.ObservableScrollView
import com.belvatia.activity.widget.clicksetpanel.ClickSetPanel
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.fragment_question_clickset.*

class ClickSetFragment : BaseQuestionFragment(), ClickSetView {

    companion object {
        /**
         * The "mode" key is written only when mode is non-null, so a missing key marks a call made
         * without a mode.
         */
        fun newInstance(question: Question, log: QLogBean?, last: Boolean, mode: Int?) = ClickSetFragment().apply {
            val bundle = Bundle()
            bundle.putParcelable("question", question)
            bundle.putParcelable("log", log)
            bundle.putBoolean("last", last)
            if (mode != null) {
                bundle.putInt("mode", mode)
            }
            arguments = bundle
        }
    }

    private var presenter: ClickSetPresenter? = null

    override fun provideLayout() = R.layout.fragment_question_clickset

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new presenter is built each time the view is created, bound to this fragment as its
        // view.
        presenter = ClickSetPresenterImpl(context, this)
        presenter?.start()
        attachPresenter(presenter)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.stop()
        csp_panel?.release()
    }

    override fun onFirstAppear() {
        presenter?.proceed()
    }

    override fun onInvisible() {
        super.onInvisible()
        presenter?.pause()
    }

    override fun logQuestionId(id: String) {
        csp_panel.showHint(id)
    }

    override fun setupQuestion(question: Question, last: Boolean, log: QLogBean?) {
        csp_panel.setQuestion(question, View.OnClickListener { presenter?.playStemAudio() },
            View.OnClickListener { presenter?.toggleAudio() })
        csp_panel.setCompleteListener(object : ClickSetPanel.CompleteListener {
            // An incomplete answer moves on only outside interactive mode; in interactive mode it
            // is ignored.
            override fun onAnswerIncomplete() {
                if (presenter?.isInteractiveMode() == false) {
                    navigateNext()
                }
            }

            // In interactive mode the panel's answers are submitted first; the summary is shown in
            // both modes.
            override fun onAnswerComplete(isAllCorrect: Boolean, userAnswers: List<String>) {
                if (presenter?.isInteractiveMode() == true) {
                    reportPanelAnswers()
                }
                navigateSummary()
            }
        })
        updateCollectState(question)
        csp_panel.setFromSyncClass(isLast(), explainVideos)
        showContent()
    }

    // Reads the correctness and answers from the panel inside apply and forwards them; it does
    // nothing if the panel is null.
    private fun reportPanelAnswers() {
        csp_panel?.apply {
            presenter?.submitAnswers(isAllCorrect(), userAnswers)
        }
    }

    override fun onStemAudioStart() {
        csp_panel?.startAudioAnimation()
    }

    override fun onStemAudioEnd() {
        csp_panel?.resetAudioAnimation()
    }

    // Restores a logged attempt: the saved answers are filled in, and the result is revealed only
    // when the log has a score other than -1.
    override fun setupQuestionWithLog(question: Question, log: QLogBean, userAnswers: List<String>, last: Boolean) {
        navigateSummary()
        csp_panel.apply {
            setUserAnswer(userAnswers)
            if (log.score != -1) {
                showResult()
            }
        }
    }

    // The presenter calls this after setupQuestionWithLog, so restoring relies on
    // setupQuestionWithLog alone.
    override fun setupQuestionWithOptions(question: Question, options: List<String>, status: Int) {
        /* no-op */
    }

    override fun showAnalysis() {
        csp_panel?.pauseAnalysis()
    }

    override fun onAnswerReady() {
        csp_panel?.playAudio()
    }

    // Outside interactive mode the button acts in two steps: if the panel is unchecked, the first
    // press shows the result and submits, and once it is checked, the next press advances.
    override fun refreshQuestion() {
        if (presenter?.isInteractiveMode() == true) {
            reportPanelAnswers()
            parent?.onNext()
        } else {
            csp_panel?.apply {
                if (checked) {//下一题
                    this@ClickSetFragment.parent?.onNext()
                } else { //查看解析
                    showResult()
                    presenter?.submitAnswers(isAllCorrect(), userAnswers)
                }
            }
        }
    }

    override fun getQuestionCount() = 4

    override fun hideAnalysisView() {
        csp_panel?.expandAnalysis()
    }

    override fun getScrollView(): ObservableScrollView? {
        return csp_panel.getScrollView()
    }

    // The presenter calls this with 1 before restoring single answers, so the panel mode is set
    // before answers are filled in.
    override fun setMode2(mode: Int) {
        csp_panel.setMode(mode)
        csp_panel.setIsToExam(isReadOnly())
    }
}
