/*
 * Shared base for exercise and exam screens. It owns the Next button, the scratch-pad entry, the
 * combo feedback view and a container that holds one question fragment at a time. Events from the
 * question fragments are relayed to the presenter or turned into button and visibility changes.
 * bindQuestion picks a fragment by question type and swaps it in. A time recording keyed 6 for
 * exercise and 7 for exam runs between resume and pause.
 */
package com.belvatia.activity.ui.exercise.base

import android.os.Bundle
import android.os.Handler
import android.view.View
import com.belvatia.activity.data.model.course.NewQuestionListBean
import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.data.model.tools.SubjectExerciseBean
import com.belvatia.activity.ui.base.BaseFragment
import com.belvatia.activity.ui.base.QuestionCallback
import com.belvatia.activity.ui.exam.ExamFragment
import com.belvatia.activity.ui.exercise.ExerciseFragment
import com.belvatia.activity.ui.questions.base.QuestionPageCallback
import com.belvatia.activity.ui.questions.big.BigFragment
import com.belvatia.activity.ui.questions.choice.ChoiceFragment
import com.belvatia.activity.ui.questions.clickset.ClickSetFragment
import com.belvatia.activity.ui.questions.cloze.ClozeTestFragment
import com.belvatia.activity.ui.questions.completion.CompletionFragment
import com.belvatia.activity.ui.questions.linkline.LinkLineFragment
import com.belvatia.activity.ui.questions.listen.ListenFragment
import com.belvatia.activity.ui.questions.reading.ReadingComprehensionFragment
import com.belvatia.activity.ui.sketch.StrokeRecordStore
import com.belvatia.activity.utils.SyncTimeHelper
import com.belvatia.activity.utils.keyboard.KeyboardHelper2
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.fragment_base_exercise.*

abstract class BaseExerciseFragment<C : QuestionCallback, P : ExerciseView<C>> : BaseFragment(), ExerciseListener {

    // Subclasses assign this in onViewCreated; until then every presenter?. call here is skipped.
    protected var presenter: P? = null

    private var currentCallback: C? = null

    protected fun getCallback(): C? = currentCallback

    // The callback is always stored but reaches the presenter only if one already exists;
    // subclasses forward the stored value after creating it.
    fun setCallback(c: C?) {
        currentCallback = c
        c?.let { presenter?.setCallback(it) }
    }

    override fun onRetry() {
        next.setStatus(false)
    }

    override fun onClearAnswers() {
        next.setStatus(true)
    }

    override fun onLoadingChanged(correct: Boolean) {
        setSubmitEnabled(correct)
    }

    override fun onTextAnswer(content: String) {
        next.setText(content)
    }

    override fun onNext() {
        presenter?.onNext()
    }

    override fun onSingleResult(index: Int, correct: Boolean, answer: String, logs: List<QLogBean>?) {
        presenter?.onAnswered(index, correct, answer, logs)
    }

    override fun onLogsUpdated(log: List<QLogBean>?) {
        // The incoming list is kept only as an ArrayList, so callers must pass an ArrayList or
        // null for the cast to hold.
        logs = log as ArrayList<QLogBean>?
    }

    override fun onTimeUp() {
        bottomFl.visibility = View.GONE
    }

    override fun onAnswerChanged() {
        bottomFl.visibility = View.VISIBLE
    }

    override fun onFinish() {
    }

    override fun onStartExercise() {
    }

    override fun onFirstAppear() {
        presenter?.showEmpty()
    }

    // Makes the combo view visible, plays the combo sound when true and feedback when false;
    // bindQuestion hides it again for each new question.
    fun setSubmitEnabled(isTrue: Boolean) {
        continuous_praise.visibility = View.VISIBLE
        if (isTrue) {
            continuous_praise.loadComboSound()
        } else {
            continuous_praise.showFeedback()
        }
    }


    fun showNormalView() {
        scratchLl.visibility = View.GONE
    }

    fun showScratchView() {
        scratchLl.visibility = View.VISIBLE
    }

    // Returns true only if a fragment exists for the question type and the replace transaction
    // commits. An unknown type or a thrown exception gives false.
    fun bindQuestion(question: NewQuestionListBean.Question, log: QLogBean?, shouldShowAnalysis: Boolean,
                     position: Int, hasVideo: Boolean, videoList: ArrayList<SubjectExerciseBean.ExplainVideo>?, readOnly: Boolean): Boolean {
        continuous_praise.visibility = View.INVISIBLE
        val fragment = createQuestionFragment(question, log, shouldShowAnalysis, position, hasVideo, videoList, readOnly)
        if (fragment != null) {
            // This is set before the commit, so it changes even if the commit then throws. A
            // fragment without QuestionPageCallback leaves it null, and Next then refreshes
            // nothing.
            currentQuestionFragment = fragment as? QuestionPageCallback
            try {
                // commitAllowingStateLoss lets the swap happen after state has been saved, but
                // such a swap is not kept in that saved state.
                childFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss()
            } catch (e: Exception) {
                return false
            }
            return true
        }
        return false
    }

    private fun createQuestionFragment(question: NewQuestionListBean.Question, log: QLogBean?, shouldShowAnalysis: Boolean,
                                       position: Int, hasVideo: Boolean, videoList: ArrayList<SubjectExerciseBean.ExplainVideo>?, readOnly: Boolean): BaseFragment? = when (question.type) {
        // Types 1 and 5 share the choice page; a type with no branch, such as 7, yields null and
        // nothing is bound.
        1, 5 -> ChoiceFragment.newInstance(question, log, shouldShowAnalysis, position)
        2 -> CompletionFragment.newInstance(question, log, shouldShowAnalysis, position)
        14 -> ReadingComprehensionFragment.newInstance(question, log, shouldShowAnalysis, position)
        6 -> ClozeTestFragment.create(question, log, shouldShowAnalysis, position)
        4 -> ClickSetFragment.newInstance(question, log, shouldShowAnalysis, position)
        3 -> LinkLineFragment.newInstance(question, log, shouldShowAnalysis, position)
        13 -> BigFragment.newInstance(question, log, shouldShowAnalysis, position)
        11 -> ListenFragment.newInstance(question, log, shouldShowAnalysis, position)
        else -> null
    }?.apply {
        setLastWithVideos(hasVideo, videoList)
        setReadOnly(readOnly)
    }

    override fun provideLayout() = R.layout.fragment_base_exercise

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This message is shown when the disabled Next button is tapped.
        next.setDisableClickListener(View.OnClickListener {
            toast("请完成答题～")
        })
        next.setOnClickListener {
            // Recorded strokes are cleared before the current question refreshes, so earlier
            // sketch strokes do not carry over.
            StrokeRecordStore.clearAll()
            currentQuestionFragment?.refreshQuestion()
        }
        scratchLl.setOnClickListener {
            activity?.let {
                var delay: Long = 0
                // Hide the soft keyboard first and give it time to close before opening the sketch pad
                if (KeyboardHelper2.isKeyboardShown(it)) {
                    KeyboardHelper2.hideKeyboard(it)
                    delay = 300
                }
                // A plain Handler() uses the calling thread's looper, here the main thread; the
                // runnable itself skips a finishing activity.
                Handler().postDelayed(OpenSketchRunnable(it), delay)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The recording key depends on the concrete subclass; any other subclass records nothing.
        if (this is ExerciseFragment) {
            SyncTimeHelper.singleton.startRecording(6)
        } else if (this is ExamFragment) {
            SyncTimeHelper.singleton.startRecording(7)
        }
    }

    override fun onPause() {
        super.onPause()
        if (this is ExerciseFragment) {
            SyncTimeHelper.singleton.stopRecording(6)
        } else if (this is ExamFragment) {
            SyncTimeHelper.singleton.stopRecording(7)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Only onLogsUpdated writes this; subclasses can read it but not set it.
    protected var logs: ArrayList<QLogBean>? = null
        private set

    // Only bindQuestion updates this, and the Next button refreshes whatever it holds.
    protected var currentQuestionFragment: QuestionPageCallback? = null
        private set
}
