/*
 * Hosts a single-choice listening exercise page. User actions go to a ListeningSinglePresenter,
 * and the presenter's replies come back through the ListeningView methods. The arguments built by
 * newInstance are read by the presenter's start(), which runs in onViewCreated, while the first
 * question is only requested in onFirstAppear. Tapping play, answering in the choice panel and
 * tapping next each become presenter calls. The next button stays disabled after each new question
 * until an answer arrives or a saved log is shown, and its disabled-click listener shows a toast
 * instead.
 */
package com.belvatia.activity.ui.listening.single

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.View
import com.belvatia.activity.data.model.course.NewQuestionListBean.Question
import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.image.html.HtmlImageGetter
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.base.BaseFragment
import com.belvatia.activity.ui.base.PageCallback
import com.belvatia.activity.ui.base.PageMarker
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.activity.utils.ScreenUtils
import com.belvatia.activity.utils.ScrollVisibilityHelper
import com.belvatia.activity.utils.SyncTimeHelper
import com.belvatia.activity.widget.analysis.ChoiceAnalysisView
import com.belvatia.activity.widget.exercisechoice.ExerciseChoicePanel
import com.belvatia.xxb.composition.R
import com.kniost.library.EnhancedHtml
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.fragment_listening_single.*

class ListeningSingleFragment : BaseFragment(), ListeningView, PageMarker, ExerciseChoicePanel.AnswerListener {

    // Kept so that a callback set before onViewCreated can still be handed to the presenter
    // created there.
    private var callback: PageCallback? = null
    // The analysis currently attached to ll_question_container, held so it can be removed before
    // another question or analysis is shown.
    private var analysisView: ChoiceAnalysisView? = null
    private var presenter: ListeningPresenter? = null

    companion object {
        /**
         * The bundle keys written here are the ones ListeningSinglePresenter.start reads back; a
         * null lastPage is stored as true.
         */
        fun newInstance(
            questions: ArrayList<Question>,
            fromType: Int,
            lastPage: Boolean? = true
        ): ListeningSingleFragment {
            val fragment = ListeningSingleFragment()
            val bundle = Bundle()
            bundle.putParcelableArrayList("questions", questions)
            bundle.putInt("from", fromType)
            bundle.putBoolean("last_page", lastPage ?: true)
            fragment.arguments = bundle
            return fragment
        }
    }


    // Posted to the button's message queue so the status change runs after pending work on it; the
    // null check skips it once the view is gone.
    private fun disableNextButton() {
        nextBtn?.post {
            nextBtn?.setStatus(false)
        }
    }

    private fun enableNextButton() {
        nextBtn?.post {
            nextBtn?.setStatus(true)
        }
    }

    // Resets the shared audio player and drops the listeners so no late click reaches a presenter
    // whose view has been destroyed.
    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.stop()
        ecp_choice?.clearSelections()
        iv_play?.setOnClickListener(null)
        nextBtn?.setOnClickListener(null)
        nextBtn?.setDisableClickListener(null)
    }

    // The first question is loaded only when the page first becomes visible, so the auto-play in
    // showQuestion waits until the page is shown.
    override fun onFirstAppear() {
        presenter?.startQuestions()
    }

    // Hiding the page only stops playback; the full reset is left to onDestroyView.
    override fun onInvisible() {
        super.onInvisible()
        presenter?.stopPlay()
    }

    // onPause and onResume pair SyncTimeHelper recording and MobclickAgent page timing under the
    // same page name.
    override fun onPause() {
        super.onPause()
        SyncTimeHelper.singleton.stopRecording(4)
        MobclickAgent.onPageEnd("HearingPractice")
    }

    override fun onResume() {
        super.onResume()
        SyncTimeHelper.singleton.startRecording(4)
        MobclickAgent.onPageStart("HearingPractice")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? BaseActivity)?.run {
            ScrollVisibilityHelper.bindScrollListener(
                getShadow(),
                sv_root_listen
            )
        }
        iv_play.setOnClickListener {
            presenter?.playStem()
        }
        nextBtn.setOnClickListener {
            presenter?.onNextClicked()
        }
        nextBtn.setDisableClickListener(View.OnClickListener {
            toast("\u8bf7\u5b8c\u6210\u7b54\u9898\u54e6\uff5e")
        })
        // The presenter is created after the listeners are set and started at once so that it
        // reads the arguments; a callback supplied earlier is forwarded here.
        presenter = ListeningSinglePresenter(context, this)
        presenter?.start()
        callback?.let {
            presenter?.setCallback(it)
        }
    }

    override fun startPlayAnimation() {
        (iv_play.drawable as? AnimationDrawable)?.run {
            // Looping is forced on, and a running animation is stopped first so that start()
            // begins it again from the start.
            isOneShot = false
            if (isRunning) {
                stop()
            }
            start()
        }
        // Disabling the button blocks further taps while audio plays; stopPlayAnimation enables it
        // again.
        iv_play.isEnabled = false
    }

    override fun stopPlayAnimation() {
        (iv_play.drawable as? AnimationDrawable)?.run {
            // Leaves a fixed frame showing rather than whichever frame the loop stopped on.
            stop()
            selectDrawable(2)
        }
        iv_play.isEnabled = true
    }

    override fun showQuestion(question: Question, log: QLogBean?) {
        continuousPraise.visibility = View.INVISIBLE
        context?.run {
            // Images and text in the stem are limited to the screen width minus 66dp, for example
            // 1080px minus 198px = 882px at 3x density.
            val maxWidth = ScreenUtils.getScreenWidth() - DimensionUtils.dpToPx(66F)
            val stem = EnhancedHtml.a(
                this,
                question.stem,
                0,
                HtmlImageGetter(
                    this,
                    tv_stem,
                    maxWidth
                ),
                null,
                null,
                maxWidth
            )
            tv_stem.text = stem
            // Each new question starts with next disabled and any previous analysis removed.
            disableNextButton()
            analysisView?.run {
                ll_question_container.removeView(view)
                analysisView = null
            }
            ecp_choice.setQuestion(question, this@ListeningSingleFragment, log)
            // A question with a saved log enables next at once; otherwise the stem audio starts
            // automatically through the play button's click listener.
            if (log != null) {
                enableNextButton()
            } else {
                iv_play.performClick()
            }
            if (AppKvStore.isDebugMode()) {
                questionIdTv.text =
                    "\u9898\u76eeID\uff1a${question.qid}"
                questionIdTv.visibility = View.VISIBLE
            } else {
                questionIdTv.visibility = View.GONE
            }
            if (question.collected) {
                showCollected()
            } else {
                hideCollected()
            }
        }
    }

    // Replaces any earlier analysis view rather than stacking a second one, then allows moving on.
    override fun showAnalysis(question: Question, userAnswer: String, status: Int) {
        analysisView?.run {
            ll_question_container.removeView(view)
            analysisView = null
        }
        analysisView = ChoiceAnalysisView(ll_question_container, question, status, userAnswer, null)
        analysisView?.view?.run {
            ll_question_container.addView(this)
        }
        enableNextButton()
    }

    override fun showPraise(correct: Boolean) {
        if (correct) {
            continuousPraise.showCombo()
        } else {
            continuousPraise.showFeedback()
        }
    }

    override fun setNextButtonText(text: String) {
        nextBtn.setText(text)
    }

    override fun provideLayout(): Int = R.layout.fragment_listening_single

    // May be called before or after onViewCreated; the stored value covers the case where the
    // presenter does not exist yet.
    fun setCallback(callback: PageCallback) {
        this.callback = callback
        presenter?.setCallback(callback)
    }

    // The action argument is not used; only the chosen option and its correctness go to the
    // presenter.
    override fun onAnswered(option: String, isRight: Boolean, action: String?) {
        presenter?.submitAnswer(option, isRight)
    }

    // Lets the host request scoring directly, outside the next-button path.
    fun finishPractice() {
        presenter?.showScore()
    }

    fun showCollected() {
    }

    fun hideCollected() {
    }
}
