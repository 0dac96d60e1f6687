/*
 * Runs a single word multiple-choice exercise screen. A WordChoicePresenterImpl is created in
 * onViewCreated and reads the question and the "last" flag from the arguments set by newInstance.
 * It loads the choices the first time the fragment appears and controls the audio widget through
 * the WordChoiceView methods. When the choice panel reports an answer, the next button is enabled
 * and the parent BaseWordExerciseFragment plays a sound, records the result and later moves to the
 * next question. The presenter exists only after onViewCreated, so a listener set earlier is kept
 * in callback and passed on once the presenter is built.
 */
package com.belvatia.activity.ui.word.exercise.choice

import android.os.Bundle
import android.view.View
import com.belvatia.activity.data.model.course.CourseWordBean
import com.belvatia.activity.data.model.course.NewQuestionListBean
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.base.BaseFragment
import com.belvatia.activity.ui.base.ResultListener
import com.belvatia.activity.ui.base.ResultReporter
import com.belvatia.activity.ui.word.WordPlaybackListener
import com.belvatia.activity.ui.word.exercise.base.BaseWordExerciseFragment
import com.belvatia.activity.utils.OperatorSoundUtils
import com.belvatia.activity.utils.ScrollVisibilityHelper
import com.belvatia.activity.widget.exercisechoice.ExerciseChoicePanel
import com.belvatia.activity.showToast
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.fragment_word_choice.*

class WordChoiceFragment : BaseFragment(), WordChoiceView, ResultReporter,
  ExerciseChoicePanel.AnswerListener {

  companion object {

    /**
     * The question and the final-question flag go into the arguments under the keys "question" and
     * "last". The presenter's start reads them back under the same keys, so the two places must
     * stay in step.
     */
    fun newInstance(question: CourseWordBean.Question, last: Boolean): WordChoiceFragment {
      return WordChoiceFragment().apply {
        arguments = Bundle().apply {
          putParcelable("question", question)
          putBoolean("last", last)
        }
      }
    }
  }

  private var presenter: WordChoicePresenter? = null
  private var callback: ResultListener? = null

  // Enabling is posted to the button's message queue, so it runs after the current answer callback
  // has returned rather than inside it.
  private fun enableNextButton() {
    sb_next.post { sb_next.setStatus(true) }
  }

  override fun showAudioLoading() {
    wcq_question.startAnimation()
  }

  override fun hideAudioLoading() {
    wcq_question.stopAnimation()
  }

  override fun showNoAudio() {
    wcq_question.hideButton()
  }

  // Only a non-null id is forwarded, and only if the parent fragment implements
  // WordPlaybackListener; otherwise the call has no effect.
  fun markCollected(wordId: Long?) {
    if (wordId != null) {
      (parentFragment as? WordPlaybackListener)?.onWordStart(wordId)
    }
  }

  fun markUncollected(wordId: Long?) {
    if (wordId != null) {
      (parentFragment as? WordPlaybackListener)?.onWordEnd(wordId)
    }
  }

  override fun setNextButtonText(text: String) {
    sb_next.setText(text)
  }

  override fun baseMode() = false

  override fun provideLayout() = R.layout.fragment_word_choice

  // Resetting the shared audio player and detaching the listeners stops the old views from keeping
  // references to this fragment and its presenter once the view is gone.
  override fun onDestroyView() {
    super.onDestroyView()
    presenter?.stop()
    sb_next?.setOnClickListener(null)
    sb_next?.setDisableClickListener(null)
    ecp_choice.clearSelections()
    wcq_question.button?.setOnClickListener(null)
  }

  // Question loading waits until the fragment first becomes visible; retry simply calls
  // loadQuestion.
  override fun onFirstAppear() {
    presenter?.retry()
  }

  // Stops any playback when the fragment is no longer visible, for example when the user pages
  // away.
  override fun onInvisible() {
    super.onInvisible()
    presenter?.pauseAudio()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val activity = activity as? BaseActivity
    if (activity != null) {
      ScrollVisibilityHelper.bindScrollListener(activity.getShadow(), activity.sv_root_word_choice)
    }
    // While the button is disabled, a tap shows a toast asking the learner to finish the question;
    // enableNextButton switches the button to its enabled state after an answer.
    sb_next.setDisableClickListener(View.OnClickListener {
      context?.let { showToast(it, "请完成答题哦～") }
    })
    sb_next.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        (parentFragment as? BaseWordExerciseFragment)?.showNextQuestion()
      }
    })
    // start must run before any loading, because it copies the question and the last flag out of
    // the arguments. A listener passed earlier through setResultListener is forwarded here.
    presenter = WordChoicePresenterImpl(context, this).apply { start() }
    callback?.let {
      presenter?.setCallback(it)
    }
  }

  override fun showQuestion(question: CourseWordBean.Question, choices: NewQuestionListBean.Question) {
    wcq_question.apply {
      setType(question.type)
      bindWord(question.word)
    }
    ecp_choice.setQuestion(choices, this)
    wcq_question.button?.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        presenter?.playAudio()
      }
    })
    if (question.word.collected) {
      markCollected(null)
    } else {
      markUncollected(null)
    }
  }

  // This can be called before or after onViewCreated. Storing the listener covers the case where
  // the presenter does not exist yet.
  override fun setResultListener(callback: ResultListener) {
    this.callback = callback
    presenter?.setCallback(callback)
  }

  // The next button is enabled whether or not the answer is right. The congratulation image
  // appears only for a right answer, while the right or wrong sound is always played and the
  // result is submitted to the parent.
  override fun onAnswered(option: String, isRightAnswer: Boolean, unused: String?) {
    presenter?.onOptionChecked(option, isRightAnswer)
    enableNextButton()
    (parentFragment as? BaseWordExerciseFragment)?.apply {
      if (isRightAnswer) {
        showCongratulation(R.mipmap.ic_word_result_excelent)
      }
      playSound(if (isRightAnswer) OperatorSoundUtils.continuousRightSoundId else OperatorSoundUtils.continuousWrongSoundId)
      submitAnswer(isRightAnswer)
    }
  }
}
