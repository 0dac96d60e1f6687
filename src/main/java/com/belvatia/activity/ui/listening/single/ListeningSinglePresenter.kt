/*
 * Drives a sequence of listening questions for one page. It walks an index through the question
 * list taken from the fragment's arguments, records an answer log per question, and reports
 * progress, answers and the final score to a PageCallback. start() must run first to load the
 * arguments and set the start time; startQuestions and onNextClicked both advance through
 * showNextQuestion, and stepping past the last question triggers showScore. Stem audio goes
 * through the shared RxExoAudio singleton, and each Rx subscription is handed to the view through
 * addDisposable.
 */
package com.belvatia.activity.ui.listening.single

import android.content.Context
import android.text.TextUtils
import com.belvatia.activity.data.model.course.NewQuestionListBean.Question
import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.rxexoaudio.AudioConfig
import com.belvatia.activity.rxexoaudio.RxExoAudio
import com.belvatia.activity.ui.base.PageCallback
import com.umeng.analytics.MobclickAgent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ListeningSinglePresenter(
    private val context: Context?,
    private val view: ListeningView
) : ListeningPresenter {

    /**
     * Defaults that are kept when the view is not a ListeningSingleFragment; start() overwrites
     * them from the arguments.
     */
    private var fromType = 1
    private var questions: List<Question>? = null
    private var lastPage: Boolean = true

    private var reviewMode: Boolean = false
    private var currentQuestion: Question? = null
    private var currentLog: QLogBean? = null
    /**
     * Answer logs collected through QLogBean.addOrUpdate; showScore counts the entries with status
     * 1.
     */
    private val logs = arrayListOf<QLogBean>()
    /**
     * Starts at -1 so that the first showNextQuestion lands on index 0.
     */
    private var index = -1
    private var callback: PageCallback? = null
    /**
     * Incremented on each correct answer outside review mode and passed to onPageCompleted.
     */
    private var correctCount = 0
    private var startTime = 0L

    /**
     * Turns choiceAnswer into a letter: 1 gives (1+65)-1 = 'A', 3 gives 'C', and null falls back
     * to ('A'+1)-1 = 'A'. Without a current question, an empty log is returned.
     */
    private fun buildCurrentLog(): QLogBean {
        currentQuestion?.run {
            return QLogBean(
                stripParagraphTags("${((choiceAnswer?.plus('A'.toInt()) ?: 'A'.toInt() + 1) - 1).toChar()}"),
                qid,
                id.toInt(),
                2,
                ""
            )
        }
        return QLogBean("", 0, 0, 2, "")
    }

    /**
     * Removes every <p> and </p> tag; empty input returns an empty string.
     */
    private fun stripParagraphTags(text: String): String {
        return if (TextUtils.isEmpty(text)) {
            ""
        } else {
            text.replace("<p>".toRegex(), "").replace("</p>".toRegex(), "")
        }
    }

    /**
     * Returns null when no log has been stored at that position yet.
     */
    private fun getLog(index: Int): QLogBean? {
        if (logs.size > index) return logs[index]
        return null
    }

    /**
     * Advances first, so stepping past the end (index 5 of 5 questions) stops the animation and
     * shows the score instead of a question; the index is not rolled back.
     */
    fun showNextQuestion() {
        index++
        questions?.run {
            if (index >= size) {
                view.stopPlayAnimation()
                showScore()
                return
            }
            currentQuestion = this[index]
            if (reviewMode) {
                currentLog = getLog(index)
            } else {
                currentLog = null
            }
            callback?.onPageScore(index, size)
            // currentQuestion was assigned just above, so the !! cannot fail here.
            view.showQuestion(currentQuestion!!, currentLog)
            // The last question of the last page gets a label that depends on fromType; every
            // other question gets one shared label.
            if (lastPage && index == size - 1) {
                view.setNextButtonText(if (fromType == 1) "\u67e5\u770b\u5f97\u5206" else "\u5b8c\u6210")
            } else {
                view.setNextButtonText("\u4e0b\u4e00\u9898")
            }
        }
    }

    /**
     * Counts logs with status 1 on the io scheduler and turns the count into a percentage, so 3 of
     * 4 gives round(75.0) = 75. An empty list divides by zero into NaN, which Math.round turns
     * into 0.
     */
    override fun showScore() {
        view.showLoading()
        val disposable = Observable.just(true)
            .subscribeOn(Schedulers.io())
            .flatMap {
                var correctCount = 0
                logs.forEach { bean ->
                    if (bean.status == 1) {
                        correctCount++
                    }
                }
                var score = 0f
                questions?.run {
                    score = Math.round(correctCount * 100F / size).toFloat()
                }
                Observable.just(score.toInt())
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    view.hideLoading()
                    MobclickAgent.onEvent(context, "Q_E_ClickShowScore")
                    // The time elapsed since start() is reported in whole seconds.
                    this.callback?.onPageTime((System.currentTimeMillis() - startTime) / 1000)
                    // correctCount here is the field updated in submitAnswer, not the local
                    // counted inside flatMap.
                    this.callback?.onPageCompleted(it, questions?.size ?: 0, correctCount, logs)
                },
                {
                    view.hideLoading()
                }
            )
        view.addDisposable(disposable)
    }

    /**
     * Reads the arguments only when the view is the fragment, and resets index so the questions
     * restart from the first one.
     */
    override fun start() {
        (view as? ListeningSingleFragment)?.run {
            fromType = arguments?.getInt("from") ?: 1
            questions = arguments?.getParcelableArrayList("questions")
            lastPage = arguments?.getBoolean("last_page", true) ?: true
            index = -1
        }
        startTime = System.currentTimeMillis()
    }

    override fun stop() {
        // Teardown uses reset(), while hiding the page uses stop().
        RxExoAudio.singleton.reset()
    }

    override fun stopPlay() {
        RxExoAudio.singleton.stop()
    }

    override fun playStem() {
        // Plays only when the current question has stem audio; the animation stops on either error
        // or completion, and per-item events are ignored.
        currentQuestion?.run {
            stemAudio?.run {
                view.startPlayAnimation()
                val disposable = RxExoAudio.singleton.play(AudioConfig.fromString(this))
                    .subscribe(
                        { },
                        {
                            view.stopPlayAnimation()
                        },
                        {
                            view.stopPlayAnimation()
                        }
                    )
                view.addDisposable(disposable)
            }
        }
    }

    override fun startQuestions() {
        showNextQuestion()
    }

    /**
     * Analysis is shown for the question at index whenever questions is set, and review mode stops
     * there. Otherwise the log is created on the first answer, overwritten on later ones and
     * stored with addOrUpdate.
     */
    override fun submitAnswer(option: String, isRight: Boolean) {
        questions?.run {
            view.showAnalysis(this[index], option, if (isRight) 1 else 0)
            if (!reviewMode) {
                if (isRight) {
                    correctCount++
                }
                view.showPraise(isRight)
                if (currentLog == null) {
                    currentLog = buildCurrentLog()
                }
                currentLog!!.userAnswer = option
                currentLog!!.status = if (isRight) 1 else 0
                currentLog!!.score = if (isRight) 100 else 0
                QLogBean.addOrUpdate(logs, currentLog!!)
                // Reports qid 0 when there is no current question.
                callback?.onPageAnswered(currentQuestion?.qid ?: 0, isRight)
            }
        }
    }

    override fun onNextClicked() {
        showNextQuestion()
    }

    override fun setCallback(callback: PageCallback) {
        this.callback = callback
    }

}
