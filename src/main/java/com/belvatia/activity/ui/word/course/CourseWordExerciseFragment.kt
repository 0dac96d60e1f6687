/*
 * Runs a paged word exercise: it takes a question list from the fragment arguments, gives it to
 * CourseWordViewModel and shows each question in a ViewPager. LiveData observers feed the page
 * index, progress text, stem, sounds and a score image into the view, and forward per-question,
 * timing and summary results to a ResultListener. The next button notifies the CourseWordCallback
 * and disables itself until submitEnabled turns it on again. One cached ObjectAnimator scales and
 * fades the congratulation image, and a delayed Runnable hides it afterwards.
 */
package com.belvatia.activity.ui.word.course

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.gyf.immersionbar.ImmersionBar
import com.belvatia.activity.extensions.defaultUiObserve
import com.belvatia.activity.ui.base.BaseFragment
import com.belvatia.activity.ui.base.ResultListener
import com.belvatia.activity.ui.base.ResultReporter
import com.belvatia.activity.utils.OperatorSoundUtils
import com.belvatia.activity.utils.SyncTimeHelper
import com.belvatia.activity.ui.word.viewmodel.CourseWordViewModel
import com.belvatia.activity.ui.word.viewmodel.WordQuestion
import com.belvatia.activity.widget.viewpager.ScalePageTransformer
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.fragment_course_word_exercise.*

class CourseWordExerciseFragment :
     BaseFragment(),
    ResultReporter,
    CourseWordListener {

    // Set by setListener and notified when the next button is pressed. While it is null, a click
    // only disables the button.
    private var sub: CourseWordCallback? = null
    // Receives back clicks and every result event. Each call is skipped while it is null.
    private var callback: ResultListener? = null
    // Built on the first animation and reused after that, so later calls only restart it.
    private var congratulationAnimator: ObjectAnimator? = null
    private lateinit var viewModel: CourseWordViewModel

    // Observers use viewLifecycleOwner and synthetic views, so this must run after the view
    // exists. onViewCreated calls it last.
    private fun observeViewModel() {
        viewModel = ViewModelProvider(this).get(CourseWordViewModel::class.java)
        defaultUiObserve(viewModel)
        viewModel.index.observe(viewLifecycleOwner, Observer { word_question_vp.currentItem = it })
        viewModel.progressText.observe(viewLifecycleOwner, Observer { course_word_count_tv.text = it })
        viewModel.stem.observe(viewLifecycleOwner, Observer { word_question_type_tv.text = it })
        viewModel.submitEnabled.observe(viewLifecycleOwner, Observer { updateNextButton(it) })
        viewModel.soundRes.observe(viewLifecycleOwner, Observer { OperatorSoundUtils.instance.playSound(it) })
        // A null icon is ignored here, and showCongratulationImage filters out -1.
        viewModel.scoreIcon.observe(viewLifecycleOwner, Observer { it?.run { showCongratulationImage(it) } })
        viewModel.answerResult.observe(viewLifecycleOwner, Observer { callback?.onSingleCompleted(it.id, it.right) })
        viewModel.elapsedTime.observe(viewLifecycleOwner, Observer { callback?.onConsumed(it.seconds) })
        viewModel.resultSummary.observe(viewLifecycleOwner, Observer { callback?.onAllCompleted(it.score, it.total, it.right, it.logs) })
        // The empty observer uses no values but keeps collected an active LiveData for the view's
        // lifetime.
        viewModel.collected.observe(viewLifecycleOwner, Observer { })

        // Without a "questions" argument the method returns here. The view model then gets no
        // questions and the pager gets no adapter, but the observers above stay registered.
        val questions = arguments?.getParcelableArrayList<WordQuestion>("questions") ?: return
        viewModel.setQuestions(questions)

        val adapter = CourseWordPagerAdapter(childFragmentManager, questions)
        // update view
        word_question_vp.setPageTransformer(true, ScalePageTransformer())
        word_question_vp.adapter = adapter
    }

    // Kept in a field so that onDestroyView can remove the exact instance that was posted.
    private val hideCongratulationTask = Runnable {
        // hide congratulation
        congratulation?.visibility = View.INVISIBLE
    }

    private fun playCongratulationAnimation() {
        var holder = PropertyValuesHolder.ofFloat("scaleX", 0.8f, 1.2f, 1f)
        val holder2 = PropertyValuesHolder.ofFloat("scaleY", 0.8f, 1.2f, 1f)
        val holder3 = PropertyValuesHolder.ofFloat("alpha", 0.6f, 1f)
        // Because the animator is cached, the holders built on later calls are discarded. Each run
        // scales 0.8 → 1.2 → 1 and fades alpha 0.6 → 1 over 500 ms.
        congratulationAnimator = congratulationAnimator ?: ObjectAnimator.ofPropertyValuesHolder(
            congratulation,
            holder,
            holder2,
            holder3
        ).apply {
            duration = 500
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    // The image stays visible for about 800 ms in total: the 500 ms animation plus
                    // this 300 ms delay.
                    congratulation?.postDelayed(hideCongratulationTask, 300)
                }

                override fun onAnimationStart(animation: Animator) {
                    congratulation?.visibility = View.VISIBLE
                }
            })
        }
        congratulationAnimator?.start()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Listeners are removed before cancel, which would otherwise fire onAnimationEnd and post
        // another hide task.
        congratulationAnimator?.removeAllListeners()
        congratulationAnimator?.removeAllUpdateListeners()
        congratulationAnimator?.cancel()
        // Drops a hide task that is still pending so it cannot run after the view is destroyed.
        congratulation?.removeCallbacks(hideCongratulationTask)
    }

    override fun onPause() {
        super.onPause()
        // Paired with startRecording(3) in onResume, so time is only recorded while the fragment
        // is resumed.
        SyncTimeHelper.singleton.stopRecording(3)
    }

    override fun onResume() {
        super.onResume()
        SyncTimeHelper.singleton.startRecording(3)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // top margin for the toolbar from the immersion bar helper
        val statusBarHeight = ImmersionBar.getStatusBarHeight(this)
        (word_toolbar_cl.layoutParams as ConstraintLayout.LayoutParams).setMargins(0, statusBarHeight, 0,0)

        course_word_back_iv.setOnClickListener {
            callback?.onClickBack()
        }
        course_word_next_btn.setOnClickListener {
            sub?.onCompleted()
            // The button stays disabled until submitEnabled emits true.
            updateNextButton(false)
        }

        // use ViewModel
        observeViewModel()
    }

    private fun showCongratulationImage(imageRes: Int) {
        // -1 means there is no image to show, so nothing is set or animated.
        if (imageRes == -1) {
            return
        }
        congratulation.setImageResource(imageRes)
        playCongratulationAnimation()
    }

    // The fill colour and enabled state always change together, so the colour matches whether the
    // button can be clicked.
    private fun updateNextButton(enable: Boolean) {
        if (enable) {
            course_word_next_btn.setFillColor(Color.parseColor("#3BA1FF"))
        } else {
            course_word_next_btn.setFillColor(Color.parseColor("#D5DBE0"))
        }
        course_word_next_btn.isEnabled = enable
    }

    override fun setListener(sub: CourseWordCallback) {
        this.sub = sub
    }

    override fun setResultListener(callback: ResultListener) {
        this.callback = callback
    }

    override fun provideLayout(): Int = R.layout.fragment_course_word_exercise

    companion object
}
