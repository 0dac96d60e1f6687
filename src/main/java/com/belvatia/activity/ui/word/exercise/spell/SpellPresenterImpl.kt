/*
 * Presenter for one spelling question: start copies the question and the last flag out of the
 * fragment arguments, and onFirstAppear then renders them through SpellView with shuffled letters.
 * Audio goes through the shared RxExoAudio singleton, which playAudio toggles and stop and
 * onInvisible halt. start must run before onFirstAppear, or question stays null and rendering does
 * nothing.
 */
package com.belvatia.activity.ui.word.exercise.spell

import android.content.Context
import android.text.TextUtils
import com.belvatia.activity.data.model.course.CourseWordBean.Question
import com.belvatia.activity.rxexoaudio.AudioConfig
import com.belvatia.activity.rxexoaudio.RxExoAudio
import com.belvatia.activity.showToast
import com.belvatia.activity.ui.base.ResultListener
import com.belvatia.activity.utils.NetworkUtils
import com.belvatia.activity.utils.StringUtils

class SpellPresenterImpl(private val context: Context?, private val view: SpellView) : SpellPresenter {

    private var question: Question? = null
    private var last = false

    /**
     * Arguments are read only when the view is a WordSpellFragment; any other SpellView leaves
     * question null and last false.
     */
    override fun start() {
        (view as? WordSpellFragment)?.let {
            question = it.arguments?.getParcelable("question")
            last = it.arguments?.getBoolean("last") ?: false
        }
    }

    override fun stop() {
        RxExoAudio.singleton.reset()
    }

    override fun onInvisible() {
        RxExoAudio.singleton.stop()
    }

    /**
     * Acts as a toggle: a tap while audio plays stops it; otherwise it plays the US phonetic
     * audio, but only with a context, a question and a network connection.
     */
    override fun playAudio() {
        if (RxExoAudio.singleton.isPlaying()) {
            RxExoAudio.singleton.stop()
            view.stopAudioAnimation()
        } else if (context != null) {
            val question = question ?: return
            val audioConfig = AudioConfig.fromString(question.word.phoneticUSAudio)
            if (!NetworkUtils.isNetworkAvailable(context)) {
                context.showToast("暂无该单词音频，请连接网络重试")
                view.stopAudioAnimation()
                return
            }
            view.startAudioAnimation()
            RxExoAudio.singleton.play(audioConfig)
                    .subscribe({ }, { view.stopAudioAnimation() }, { view.stopAudioAnimation() })
                    .let { view.addDisposable(it) }
        }
    }

    override fun setCallback(callback: ResultListener) {

    }

    override fun onAnswered(correct: Boolean) {

    }

    fun renderQuestion() {
        question?.let {
            shuffleLetters(it.word.word)?.let { letters -> view.showQuestion(it, letters) }
            if (last) {
                view.setNextText("完成")
            } else {
                view.setNextText("下一题")
            }

            if (!TextUtils.isEmpty(it.word.phoneticUSAudio)) {
                playAudio()
            } else {
                view.hidePlayButton()
            }
        }
    }

    override fun onFirstAppear() {
        renderQuestion()
    }

    private fun shuffleLetters(word: String?): MutableList<String>? {
        val letters = StringUtils.splitChars(word ?: "")
        letters?.shuffle()
        return letters
    }
}
