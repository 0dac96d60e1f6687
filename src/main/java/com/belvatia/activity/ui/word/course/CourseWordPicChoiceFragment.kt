/*
 * Runs a two-picture choice exercise for one word question. bindQuestion shows the word and the
 * first and last option images, and wires taps that record selectedIndex, highlight one picture
 * and let the view model enable submit. Audio goes through the shared RxExoAudio singleton, and
 * the speaker's AnimationDrawable runs while it plays. onCompleted compares selectedIndex with
 * answer, marks the pictures, submits 3 or 0, then asks for the next question after 500 ms.
 */
package com.belvatia.activity.ui.word.course

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.View
import com.belvatia.activity.data.model.course.CourseWordBean2
import com.belvatia.activity.mainScope
import com.belvatia.activity.rxexoaudio.AudioConfig
import com.belvatia.activity.rxexoaudio.RxExoAudio
import com.belvatia.xxb.composition.R
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_course_word_exercise_pic_choice.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 课程题库-图片选择题
 */
class CourseWordPicChoiceFragment : CourseWordBaseFragment() {

    /**
     * Stays -1 until a picture is tapped; onCompleted treats only 0 as the first picture, so any
     * other value maps to the second.
     */
    private var selectedIndex = -1 // 0第一张 1第二张

    override fun provideLayout() = R.layout.fragment_course_word_exercise_pic_choice

    override fun bindQuestion() {
        question?.run {
            word_tv.text = word
            // A null or empty options list gives both pictures an empty string; with a single
            // option both show the same image.
            word_pic_1_iv.setImage(options?.firstOrNull() ?: "")
            word_pic_2_iv.setImage(options?.lastOrNull() ?: "")

            // Only the speaker is hidden; its listener is still set, but playWordAudio does
            // nothing when wordAudio is empty.
            if (wordAudio.isEmpty()) {
                word_audio_trump_iv.visibility = View.GONE
            }

            word_audio_trump_iv.setOnClickListener {
                toggleAudio()
            }

            // Stopping audio first keeps the speaker animation from running on after a choice.
            word_pic_1_iv.setOnClickListener {
                stopAudio()
                selectedIndex = 0
                word_pic_1_iv.setSelectedState()
                word_pic_2_iv.resetState()
                viewModel?.enableSubmit()
            }

            word_pic_2_iv.setOnClickListener {
                stopAudio()
                selectedIndex = 1
                word_pic_1_iv.resetState()
                word_pic_2_iv.setSelectedState()
                viewModel?.enableSubmit()
            }
        }
    }

    private fun toggleAudio() {
        // The decision uses the shared player's state, not a flag held by this fragment.
        if (RxExoAudio.singleton.isPlaying()) {
            stopAudio()
        } else {
            playWordAudio()
        }
    }

    private fun playWordAudio() {
        question?.run {
            if (wordAudio.isNotEmpty()) {
                startTrumpAnimation()
                // Progress values are discarded; both error and completion return the speaker to
                // its idle frame.
                RxExoAudio.singleton.play(AudioConfig.fromString(wordAudio)).subscribe(NoOpFloatConsumer, Consumer {
                    stopTrumpAnimation()
                }, Action {
                    stopTrumpAnimation()
                })
            }
        }
    }

    private fun stopAudio() {
        RxExoAudio.singleton.stop()
        stopTrumpAnimation()
    }

    private fun startTrumpAnimation() {
        val drawable = word_audio_trump_iv?.drawable as? AnimationDrawable
        drawable?.start()
    }

    private fun stopTrumpAnimation() {
        val drawable = word_audio_trump_iv?.drawable as? AnimationDrawable
        drawable?.run {
            stop()
            // Showing frame 0 makes the icon look idle instead of frozen mid-animation.
            selectDrawable(0)
        }
    }

    override fun onCompleted() {
        // Repeated completion calls submit only once, because answered is set before any view is
        // marked.
        if (answered) return
        question?.run {
            answered = true
            val userPicChooseView = if (selectedIndex == 0) word_pic_1_iv else word_pic_2_iv
            val correctPicChooseView = if (answer == 0) word_pic_1_iv else word_pic_2_iv
            val isCorrect: Boolean
            // Example: answer 1, selectedIndex 0 marks the first picture wrong and the second
            // correct, with score 0.
            if (answer == selectedIndex) {
                isCorrect = true
                userPicChooseView.setUserResult(true)
            } else {
                isCorrect = false
                userPicChooseView.setUserResult(false)
                correctPicChooseView.setCorrectState()
            }
            question?.let {
                viewModel?.submitAnswer(it, isCorrect, if (isCorrect) 3 else 0)
            }
            // The 500 ms pause keeps the marked result on screen before moving on.
            mainScope(this@CourseWordPicChoiceFragment).launch {
                delay(500)
                viewModel?.showNext()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        RxExoAudio.singleton.reset()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Each time the page becomes visible, audio auto-plays after 200 ms. Because this toggles,
        // audio that is already playing is stopped instead.
        mainScope(this).launch {
            delay(200)
            // 自动播放
            toggleAudio()
        }
    }

    override fun onInvisible() {
        super.onInvisible()
        stopAudio()
    }

    /**
     * Receives the Float progress values from play and ignores them.
     */
    private object NoOpFloatConsumer : Consumer<Float> {
        override fun accept(t: Float) {
            //do nothing
        }
    }

    companion object {
        fun newInstance(question: CourseWordBean2.WordQuestion): CourseWordPicChoiceFragment {
            return CourseWordPicChoiceFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("question", question)
                }
            }
        }
    }
}
