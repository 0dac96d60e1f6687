/*
 * A single-choice word translation question page: bindQuestion shows the word, hides the
 * pronunciation button when there is no audio, and fills the choice list, where tapping a choice
 * marks it selected, stops audio and enables submit. onCompleted grades the pick, reveals the
 * answers, submits a score and moves to the next question after 500 ms. The `answered` flag, set
 * in onCompleted, makes later choice taps do nothing. Audio starts 200 ms after the page becomes
 * visible and stops when it is hidden, when a choice is tapped or when the button is tapped during
 * playback.
 */
package com.belvatia.activity.ui.word.course

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvatia.activity.R
import com.belvatia.activity.data.model.course.CourseWordBean2
import com.belvatia.activity.isNullOrEmpty
import com.belvatia.activity.mainScope
import com.belvatia.activity.rxexoaudio.AudioConfig
import com.belvatia.activity.rxexoaudio.RxExoAudio
import com.belvatia.activity.widget.autofit.XBAutoFitTextView
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CourseWordTranslateFragment : CourseWordBaseFragment() {
    companion object {
        fun newInstance(question: CourseWordBean2.WordQuestion): CourseWordTranslateFragment {
            val fragment = CourseWordTranslateFragment()
            val bundle = Bundle()
            bundle.putParcelable("question", question)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun provideLayout(): Int {
        return com.belvatia.xxb.composition.R.layout.fragment_course_word_translate
    }

    /**
     * Created once with an empty list; bindQuestion attaches it to the list view and replaces its
     * data with the question's options.
     */
    private val chooseAdapter = CourseWordChooseAdapter(ArrayList())

    override fun onCompleted() {
        answered = true
        var isRight = false
        chooseAdapter.data.forEachIndexed { index, chooseItem ->
            if (index == question?.answer) {
                // 选项是正确答案
                chooseItem.state = chooseItem.state or 0x10
                // The state mixes bit 0x1 (selected) with 0x10 (correct answer), so 0x11 means the
                // picked option is the right one. Example: answer 2, option 2 picked, so 1 or 0x10
                // gives 0x11 and isRight is true; if option 1 was picked instead, option 2 becomes
                // 0x10 and the score is 0.
                if (chooseItem.state == 0x11) {
                    // 答案正确
                    isRight = true
                }
            }
        }
        chooseAdapter.setRevealed(true)
        question?.let {
            // A right pick is submitted with a score of 3, a wrong one with 0.
            viewModel?.submitAnswer(it, isRight, if (isRight) 3 else 0)
        }
        mainScope(this).launch {
            // 延迟500ms，然后切换到下一道题
            delay(500)
            viewModel?.showNext()
        }
    }

    private fun resetAudioIcon() {
        val audioBtn = view?.findViewById<ImageView>(R.id.word_audio_trump_iv)
        val ad = audioBtn?.drawable as? AnimationDrawable
        ad?.stop()
        // Going back to frame 0 shows the icon's resting image after the animation stops.
        ad?.selectDrawable(0)
    }

    private fun stopAudio() {
        RxExoAudio.singleton.stop()
        resetAudioIcon()
    }

    private fun toggleAudio() {
        // Because this is a toggle, the automatic play in onSupportVisible stops any audio that is
        // already playing instead of restarting it.
        if (RxExoAudio.singleton.isPlaying()) {
            stopAudio()
        } else {
            val question = question
            if (question != null && question.wordAudio.isNotEmpty()) {
                startAudioAnimation()
                // Progress values are ignored; an error or normal completion both return the icon
                // to its resting frame.
                RxExoAudio.singleton.play(AudioConfig.fromString(question.wordAudio)).subscribe(
                    Consumer<Float> { },
                    Consumer<Throwable> { resetAudioIcon() },
                    Action { resetAudioIcon() }
                )
            }
        }
    }

    private fun startAudioAnimation() {
        val audioBtn = view?.findViewById<ImageView>(R.id.word_audio_trump_iv)
        val ad = audioBtn?.drawable as? AnimationDrawable
        ad?.start()
    }

    override fun bindQuestion() {
        requireView().findViewById<ImageView>(R.id.word_audio_trump_iv).setOnClickListener {
            toggleAudio()
        }
        question?.let {
            view?.findViewById<XBAutoFitTextView>(R.id.word_tv)?.text = it.word
            if (it.wordAudio.isEmpty()) {
                requireView().findViewById<ImageView>(R.id.word_audio_trump_iv).visibility = View.GONE
            }
            chooseAdapter.setOnItemClickListener { _, _, position ->
                if (answered) {
                    // 已经作答，不响应选项切换
                    return@setOnItemClickListener
                }
                stopAudio()
                // 选项切换
                chooseAdapter.data.forEachIndexed { index, chooseItem ->
                    if (position == index) {
                        // Only the tapped option gets state 1 and all others go back to 0, so
                        // exactly one choice is selected; the return only skips to the next item.
                        chooseItem.state = 1
                        return@forEachIndexed
                    }
                    chooseItem.state = 0
                }
                chooseAdapter.notifyDataSetChanged()
                viewModel?.enableSubmit()
            }
            view?.findViewById<RecyclerView?>(R.id.word_choices_rv)?.apply {
                layoutManager = LinearLayoutManager(this@CourseWordTranslateFragment.context)
                isNestedScrollingEnabled = false
                adapter = chooseAdapter
            }
            // With null or empty options the adapter keeps its current data.
            if (it.options.isNullOrEmpty().not()) {
                val chooseItemList = ArrayList<CourseWordChooseAdapter.ChooseItem>()
                it.options?.forEach { option ->
                    chooseItemList.add(CourseWordChooseAdapter.ChooseItem(option, 0))
                }
                chooseAdapter.replaceData(chooseItemList)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The shared player is reset when this page's view is destroyed.
        RxExoAudio.singleton.reset()
    }

    override fun onInvisible() {
        super.onInvisible()
        stopAudio()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        mainScope(this).launch {
            // 延迟200ms后播放单词音频
            delay(200)
            toggleAudio()
        }
    }
}
