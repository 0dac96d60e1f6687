/*
 * Hosts a word exercise: once its view exists it creates a presenter from its arguments, shows one
 * child question screen per question, and plays a short congratulation animation on request. Child
 * screens send answers, next-question and finish requests here, and they pass on to the presenter,
 * which calls showQuestion back. The result listener may arrive before or after the view is
 * created, so it is kept here and handed to both the presenter and each child. Time recording and
 * page analytics are paired with resume and pause.
 */
package com.belvatia.activity.ui.word.exercise.base

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.os.Bundle
import android.view.View
import com.belvatia.activity.data.model.course.CourseWordBean
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.base.BaseFragment
import com.belvatia.activity.ui.base.ResultListener
import com.belvatia.activity.ui.base.ResultReporter
import com.belvatia.activity.ui.word.WordPlaybackListener
import com.belvatia.activity.ui.word.exercise.choice.WordChoiceFragment
import com.belvatia.activity.ui.word.exercise.speak.WordSpeakFragment
import com.belvatia.activity.ui.word.exercise.spell.WordSpellFragment
import com.belvatia.activity.utils.SyncTimeHelper
import com.belvatia.xxb.composition.R
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.fragment_base_word_exercise.*

class BaseWordExerciseFragment : BaseFragment(), WordExerciseView, ResultReporter, WordPlaybackListener {
    private var callback: ResultListener? = null
    private var presenter: WordExercisePresenter? = null

    companion object Factory {
        /**
         * A null shuffle or lastPage is stored as true. contentId is stored only when it is
         * non-null, and the presenter reads a missing key as -1, so passing null gives the same
         * result as the default.
         */
        fun newInstance(words: ArrayList<CourseWordBean.Word>, unitId: Long, shuffle: Boolean? = true, lastPage: Boolean? = true, contentId: Int? = -1): BaseWordExerciseFragment {
            val fragment = BaseWordExerciseFragment()
            val args = Bundle()
            args.putParcelableArrayList("words", words)
            args.putLong("unitId", unitId)
            args.putBoolean("shuffle", shuffle ?: true)
            args.putBoolean("last_page", lastPage ?: true)
            contentId?.let { args.putInt("contentId", it) }
            fragment.arguments = args
            return fragment
        }
    }

    override fun onWordStart(wordId: Long) {
        presenter?.collectWord(wordId)
    }

    override fun onWordEnd(wordId: Long) {
        presenter?.uncollectWord(wordId)
    }

    /**
     * 完成练习
     */
    fun finishExercise() {
        presenter?.finishExercise()
    }

    /**
     * 显示下一题
     */
    fun showNextQuestion() {
        presenter?.showNextQuestion()
    }

    // Listeners are removed before cancel so that cancelling cannot run onAnimationEnd and post a
    // new hide task; any hide task already pending is removed afterwards.
    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.stop()
        congratulationAnimator?.removeAllListeners()
        congratulationAnimator?.removeAllUpdateListeners()
        congratulationAnimator?.cancel()
        congratulation?.removeCallbacks(hideCongratulationTask)
    }

    // Building the list also shows the first question, so no question appears until the fragment
    // is first seen.
    override fun onFirstAppear() {
        presenter?.prepareQuestions()
    }

    override fun onInvisible() {
        super.onInvisible()
        presenter?.onInvisible()
    }

    override fun onPause() {
        super.onPause()
        SyncTimeHelper.singleton.stopRecording(3)
        MobclickAgent.onPageEnd("WordPractice")
    }

    override fun onResume() {
        super.onResume()
        SyncTimeHelper.singleton.startRecording(3)
        MobclickAgent.onPageStart("WordPractice")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter exists only from here on, and start reads this fragment's arguments. A
        // listener set earlier through setResultListener is forwarded now, because the presenter
        // was null when it arrived.
        presenter = WordExercisePresenterImpl(context, this)
        presenter?.start()
        callback?.let { presenter?.setCallback(it) }
    }

    // This can be called before the view exists, while presenter is still null; onViewCreated then
    // forwards the stored value.
    override fun setResultListener(callback: ResultListener) {
        this.callback = callback
        presenter?.setCallback(callback)
    }

    override fun provideLayout(): Int {
        return R.layout.fragment_base_word_exercise
    }

    fun playSound(soundId: Int) {
        presenter?.playSound(soundId)
    }

    override fun showQuestion(question: CourseWordBean.Question, last: Boolean, exerciseType: Int) {
        var fragment: BaseFragment?
        var reporter: ResultReporter
        val a = activity
        if (null != a && a is BaseActivity) {
            a.getShadow().visibility = View.GONE
        }
        // Type 3 opens spelling and type 0 opens speaking, which is the only screen given
        // exerciseType; any other type, for example 2, opens multiple choice.
        if (question.type == 3) {
            fragment = WordSpellFragment.newInstance(question, last)
            reporter = fragment
        } else if (question.type == 0) {
            fragment = WordSpeakFragment.newInstance(question, last, exerciseType)
            reporter = fragment
        } else {
            fragment = WordChoiceFragment.newInstance(question, last)
            reporter = fragment
        }
        // Each new child gets the current listener, so its results reach the same receiver as the
        // presenter's.
        callback?.let { reporter.setResultListener(it) }
        try {
            // replace drops the previous question's child, so fl_container holds one question
            // screen at a time.
            childFragmentManager.beginTransaction()
                .replace(R.id.fl_container, fragment)
                .commitAllowingStateLoss()
        } catch (e: Exception) {
        }
    }

    private fun startCongratulationAnimation() {
        val scaleXPropertyHolder = PropertyValuesHolder.ofFloat("scaleX", 0.8f, 1.2f, 1.0f)
        val scaleYPropertyHolder = PropertyValuesHolder.ofFloat("scaleY", 0.8f, 1.2f, 1.0f)
        val alphaPropertyHolder = PropertyValuesHolder.ofFloat("alpha", 0.6f, 1.0f)
        // The animator is built once, bound to the view present at that moment, and reused; later
        // calls only restart it.
        if (congratulationAnimator == null) {
            congratulationAnimator = ObjectAnimator.ofPropertyValuesHolder(
                congratulation,
                scaleXPropertyHolder,
                scaleYPropertyHolder,
                alphaPropertyHolder
            )
            // Over 500 ms the image scales from 0.8 to 1.2 and back to 1.0 while alpha rises from
            // 0.6 to 1.0. It is hidden 300 ms after the animation ends.
            congratulationAnimator!!.duration = 500L
            congratulationAnimator!!.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    congratulation?.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator?) {
                    congratulation?.postDelayed(hideCongratulationTask, 300)
                }
            })
        }
        congratulationAnimator?.start()
    }

    /**
     * 显示祝贺动画
     * @param bg 图片的资源ID
     */
    fun showCongratulation(bg: Int) {
        // -1 means there is no image, so nothing is shown.
        if (bg == -1) {
            return
        }
        congratulation.setImageResource(bg)
        startCongratulationAnimation()
    }

    /**
     * 提交答案
     * @param correct 正确or不正确
     */
    fun submitAnswer(correct: Boolean, moveNext : Boolean? = false) {
        // moveNext defaults to false, so an answer moves on only when the caller asks for it.
        presenter?.submitAnswer(correct, moveNext)
    }

    // Kept as a single field so that onDestroyView can remove exactly this pending runnable.
    private val hideCongratulationTask = Runnable {
        congratulation?.visibility = View.INVISIBLE
    }

    private var congratulationAnimator: ObjectAnimator? = null
}
