/*
 * Runs a timed mental-arithmetic drill for one player. It reads star thresholds and a time limit
 * from the fragment's arguments, orders the question pool into a topic queue, and shows one topic
 * at a time on the view. Typed keys build up an answer, which is checked as soon as it reaches the
 * expected answer's length; each check is logged and counted, and moveToNext follows 300 ms later.
 * Progress is the shared index skipCount + answeredCount into topics, so start must run before
 * initialize or reset for questions and thresholds to be in place.
 */
package com.belvatia.activity.ui.arithmetic.single

import android.content.Context
import android.os.Handler
import android.text.TextUtils
import com.belvatia.activity.analytics2.SensorsTracker
import com.belvatia.activity.applyUISchedulers
import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.data.model.tools.SectionBean
import com.belvatia.activity.data.model.tools.SubjectArithmeticBean
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.isNullOrEmpty
import com.belvatia.activity.utils.VibrationHelper
import io.reactivex.Observable

class ArithmeticSinglePresenter(private val context: Context?, private val view: ArithmeticSingleView)
    : ArithmeticSinglePresenterContract {

    private var arithmeticData: SubjectArithmeticBean.Data? = null
    private var currentTopic: SectionBean.TopicBean? = null
    /**
     * Holds the type last passed to setQuestionType; because it starts at 0, a first topic of type
     * 0 never triggers that call.
     */
    private var lastType = 0
    private var correctCount = 0
    private var answeredCount = 0
    /**
     * Counts topics passed over for lacking a stem or answer; added to answeredCount, it gives the
     * position in topics.
     */
    private var skipCount = 0
    private var oneStarScore = 0
    private var twoStarScore = 0
    private var threeStarScore = 0
    /**
     * Set once the current topic has been checked, so further input is ignored until startTopic
     * shows the next one.
     */
    private var answered = false
    private var timeLimit = 60
    private val qLogs = mutableListOf<QLogBean>()
    private val answeredTopics = mutableListOf<SectionBean.TopicBean>()
    private val topics = mutableListOf<SectionBean.TopicBean>()
    // 已答错的题目
    private val wrongTopics = hashSetOf<SectionBean.TopicBean>()
    // 已答对的题目
    private val correctTopics = hashSetOf<SectionBean.TopicBean>()

    private val handler = Handler()

    private fun onCorrectAnswer() {
        correctCount++
        view.playCorrectAnimation()
        view.setAnswerEnabled(true)
        // 答对第N题达到一星/二星/三星奖励
        if (correctCount == oneStarScore || correctCount == twoStarScore || correctCount == threeStarScore) {
            view.showStar(1)
        }
        view.setCorrectCount(correctCount)
    }

    private fun onWrongAnswer() {
        view.playWrongAnimation()
        context?.let {
            VibrationHelper.vibrate(it, 200)
            // Input stays disabled after a wrong answer until a later correct answer re-enables
            // it; with no context, neither the vibration nor the disabling happens.
            view.setAnswerEnabled(false)
        }
    }

    override fun onStateChanged(state: Int) {

    }

    private fun pickNextTopic() {
        var size = topics.size
        if (size == 0) {
            size = 1
        }
        var topic: SectionBean.TopicBean
        do {
            // The index wraps with modulo, so after a reload the queue is read from its front
            // again; for example, 25 topics with 3 skipped and 26 answered give 29 % 25 = 4.
            // isValidTopic bumps skipCount for each invalid topic, which is what moves this loop
            // forward.
            topic = topics[(skipCount + answeredCount) % size]
        } while (!isValidTopic(topic))
        startTopic(topic)
    }

    private fun prepareCurrentTopic() {
        val topic = currentTopic ?: return
        // A topic without a stem or answer is skipped only while the timer still has time left.
        if ((TextUtils.isEmpty(topic.stem) || TextUtils.isEmpty(topic.ans)) && view.getTimerProgress().currentProgress > 0) {
            moveToNext()
        } else if (lastType != topic.type) {
            view.setQuestionType(topic.type)
            lastType = topic.type
        }
    }

    private fun formatAnswerSymbols() {
        currentTopic?.run {
            // Rewrites the stored answer in place, so typed input is compared against these
            // display symbols.
            ans = ans.replace("*", "×").replace("!", "÷")
            view.showQuestion(this)
        }
    }

    private fun checkAnswer(selectAnswer: String) {
        if (answered) return
        if (view.getTimerProgress().currentProgress <= 0) return
        val topic = currentTopic ?: return
        SensorsTracker.track("a_event_arithmetic_calculate_count")
        if (TextUtils.equals(selectAnswer, topic.ans)) {
            correctTopics.add(topic)
            logAnswer(topic, true, selectAnswer)
            onCorrectAnswer()
        } else {
            wrongTopics.add(topic)
            logAnswer(topic, false, selectAnswer)
            onWrongAnswer()
        }
        answered = true
        answeredTopics.add(topic)
        // The next topic comes after 300 ms; stop removes this pending callback.
        handler.postDelayed(nextRunnable, 300)
        answeredCount++
    }

    private fun moveToNext(): Boolean {
        if (topics.isNullOrEmpty()) return false
        val totalSize = topics.size
        // Outside debug mode, reaching the three-star count ends the round. Otherwise, once the
        // index passes the end of topics, debug mode reports the result, and normal mode rebuilds
        // the queue from the current wrong and correct sets and carries on.
        if (correctCount == threeStarScore && !AppKvStore.isDebugMode()) {
            view.showCompleteDialog()
            view.showFinalResult(answeredCount, correctCount, threeStarScore, qLogs, answeredTopics)
        } else if (skipCount + answeredCount >= totalSize) {
            if (AppKvStore.isDebugMode()) {
                view.toast("提醒：全部口算已做完")
                view.showFinalResult(answeredCount, correctCount, threeStarScore, qLogs, answeredTopics)
            } else {
                loadQuestions(false) {
                    pickNextTopic()
                }
            }
        } else {
            pickNextTopic()
        }
        return true
    }

    override fun updateTimer() {
        view.setTimeLimit(timeLimit)
    }

    override fun reset() {
        skipCount = 0
        answeredCount = 0
        correctCount = 0
        answeredTopics.clear()
        qLogs.clear()
        // Counters and logs are cleared at once, but the wrong and correct sets still shape the
        // new order and are cleared only after the queue is built.
        loadQuestions(true) {

        }
    }

    private fun loadQuestions(restart: Boolean?, onLoaded: () -> Unit) {
        // Builds the queue as wrong answers first, then questions answered neither way (matched by
        // uniqueId), then correct answers last. For example, with questions A to E, A wrong and B
        // correct, topics becomes A, C, D, E, B.
        Observable.create<Boolean> { emitter ->
            topics.clear()
            // 答错的题目插入到任务列表前面
            topics += wrongTopics
            arithmeticData?.questions?.let { it.toList() }?.let { allQuestion ->
                val list = mutableListOf<SectionBean.TopicBean>()
                allQuestion.forEach {bean ->
                    if (wrongTopics.find { it.uniqueId == bean.uniqueId } == null && correctTopics.find { it.uniqueId == bean.uniqueId } == null) {
                        list.add(bean)
                    }
                }
                list.forEach { bean ->
                    topics.add(bean)
                }
            }
            // 答对的题目添加到任务列表后面
            topics += correctTopics
            emitter.onNext(true)
            emitter.onComplete()
        }.applyUISchedulers().subscribe({
            onLoaded()
            // Only a restart clears the answer history and shows a topic here; a plain reload
            // leaves that to onLoaded.
            if (restart == true) {
                correctTopics.clear()
                wrongTopics.clear()
                moveToNext()
            }
        }, {
            it.printStackTrace()
            if (restart == true) {
                moveToNext()
            }
        }).apply { view.addDisposable(this) }
    }

    private fun startTopic(topic: SectionBean.TopicBean) {
        currentTopic = topic
        answered = false
        formatAnswerSymbols()
        prepareCurrentTopic()
    }

    private fun isValidTopic(topic: SectionBean.TopicBean?): Boolean {
        return if (!TextUtils.isEmpty(topic?.stem) && !TextUtils.isEmpty(topic?.ans)) {
            true
        }
        else {
            skipCount++
            false
        }
    }

    /**
     * Arguments are read only when the view is the fragment; the defaults are a time of 30 and
     * star thresholds of 10, 20 and 30.
     */
    override fun start() {
        (view as? ArithmeticSingleFragment)?.run {
            arithmeticData = arguments?.getParcelable("subjectData")
            timeLimit = arguments?.getInt("time", 30) ?: 30
            oneStarScore = arithmeticData?.oneStar ?: 10
            twoStarScore = arithmeticData?.twoStar ?: 20
            threeStarScore = arithmeticData?.threeStar ?: 30
        }
    }

    override fun stop() {
        handler.removeCallbacks(nextRunnable)
    }

    override fun initialize() {
        view.setTimeLimit(timeLimit)
        loadQuestions(true) {
        }
    }

    override fun onKeyInput(key: String) {
        val input = if (TextUtils.equals("·", key)) {
            "."
        } else {
            key
        }
        view.setInputText(input)
        currentTopic?.run {
            // The typed result is checked once it has as many characters as the answer, for
            // example after two keys when the answer is "12".
            if (view.getQuestionView().result.length == ans.length) {
                checkAnswer(view.getQuestionView().result)
            }
        }
    }

    override fun showResult() {
        // In debug mode the result is shown only from moveToNext, once every topic has been used.
        if (AppKvStore.isDebugMode()) return
        view.showFinalResult(answeredCount, correctCount, threeStarScore, qLogs, answeredTopics)
    }

    private fun logAnswer(topic: SectionBean.TopicBean, correct: Boolean, selectAnswer: String?) {
        val oneLog = QLogBean()
        oneLog.qid = topic.id
        // Score and status are 100 and 1 for a correct answer, 0 and 0 for a wrong one; the user's
        // answer and the expected answer are stored only when an answer string is passed.
        oneLog.id = topic.uniqueId.toInt()
        oneLog.score = if (correct) 100 else 0
        oneLog.status = if (correct) 1 else 0
        selectAnswer?.run {
            oneLog.userAnswer = this
            oneLog.answer = topic.ans
        }
        view.addLog(oneLog)
        qLogs += oneLog
    }

    private val nextRunnable = Runnable {
        moveToNext()
    }

}
