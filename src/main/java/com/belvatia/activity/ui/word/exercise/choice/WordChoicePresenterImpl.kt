/*
 * Fetches the choices for one word question from the shared WordChoicePool and plays the word's US
 * pronunciation through the RxExoAudio singleton, sending all UI changes to a WordChoiceView.
 * start must be called first to copy the question and the last flag from the fragment's arguments;
 * without it, loadQuestion returns at once and playAudio does nothing. playAudio behaves as a
 * toggle, and stop resets the whole shared player.
 */
package com.belvatia.activity.ui.word.exercise.choice

import android.content.Context
import android.text.TextUtils
import com.belvatia.activity.data.model.course.CourseWordBean
import com.belvatia.activity.data.model.course.NewQuestionListBean
import com.belvatia.activity.rxexoaudio.AudioConfig
import com.belvatia.activity.rxexoaudio.RxExoAudio
import com.belvatia.activity.showToast
import com.belvatia.activity.ui.base.ResultListener
import com.belvatia.activity.ui.word.WordChoicePool
import com.belvatia.activity.utils.NetworkUtils
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

class WordChoicePresenterImpl(private val context: Context?,
                              private val view: WordChoiceView) : WordChoicePresenter {

    private var question: CourseWordBean.Question? = null
    private var choices: NewQuestionListBean.Question? = null
    private var last = false

    private val wordChoicePool = WordChoicePool.getInstance()

    /**
     * On success, the choices are stored and shown, and the next button is labelled according to
     * last. The word's audio autoplays if its URL is non-empty; otherwise the play button is
     * hidden. On failure a toast is shown. The loading indicator is hidden in both branches.
     */
    fun loadQuestion() {
        question ?: return
        view.showLoading()
        wordChoicePool.requestQuestion(view as WordChoiceFragment, question!!, object : WordChoicePool.QuestionCallback {
            override fun onSuccess(choices: NewQuestionListBean.Question) {
                this@WordChoicePresenterImpl.choices = choices
                view.showQuestion(question!!, choices)
                if (last) view.setNextButtonText("完成") else view.setNextButtonText("下一题")
                if (!TextUtils.isEmpty(question?.word?.phoneticUSAudio)) {
                    playAudio()
                } else {
                    view.showNoAudio()
                }
                view.hideLoading()
            }

            override fun onFailure() {
                context?.apply { showToast(this, "出题失败") }
                view.hideLoading()
            }
        })
    }

    override fun start() {
        (view as? WordChoiceFragment)?.apply {
            question = arguments?.getParcelable("question")
            last = arguments?.getBoolean("last") ?: false
        }
    }

    override fun stop() {
        RxExoAudio.singleton.reset()
    }

    /**
     * If the shared player is already playing anything, this call only stops it. Otherwise it
     * needs a context, a question and a network connection before it subscribes. The loading
     * animation ends on either an error or completion.
     */
    override fun playAudio() {
        if (RxExoAudio.singleton.isPlaying()) {
            RxExoAudio.singleton.stop()
            view.hideAudioLoading()
            return
        }
        context ?: return
        val currentQuestion = question ?: return
        val config = AudioConfig.fromString(currentQuestion.word.phoneticUSAudio)
        if (!NetworkUtils.isNetworkAvailable(context)) {
            showToast(context, "暂无该单词音频，请连接网络重试")
            view.hideAudioLoading()
            return
        }

        view.showAudioLoading()

        // playback progress values are not used
        val disposable = RxExoAudio.singleton.play(config).subscribe(
                Consumer<Float> { },
                Consumer<Throwable> { view.hideAudioLoading() },
                Action { view.hideAudioLoading() })
        // The subscription is handed to the view, which keeps track of it alongside its other
        // disposables.
        view.addDisposable(disposable)
    }

    /**
     * Only stops the current playback, whereas stop resets the player.
     */
    override fun pauseAudio() {
        RxExoAudio.singleton.stop()
    }

    override fun retry() {
        loadQuestion()
    }

    override fun setCallback(callback: ResultListener) = Unit

    override fun onOptionChecked(option: String, rightAnswer: Boolean) = Unit
}
