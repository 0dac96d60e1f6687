/*
 * Keeps the state of one word exercise and turns it into questions, per-word marks and stars.
 * start must run first: it reads the fragment's arguments, creates one log entry per word and
 * creates the two lateinit per-word counters. prepareQuestions then builds the question list and
 * shows the first question. Each answer goes through submitAnswer, which updates the word's log
 * and, once all of that word's questions have appeared, its star; showNextQuestion reports the
 * totals when the list runs out. Collect states and stars are posted on EventBus.
 */
package com.belvatia.activity.ui.word.exercise.base

import android.content.Context
import androidx.collection.LongSparseArray
import com.belvatia.activity.data.model.course.CourseWordBean
import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.notify.WordCollectStatusNotify
import com.belvatia.activity.notify.WordStarNotifyBean
import com.belvatia.activity.ui.base.ResultListener
import com.belvatia.activity.utils.Logger
import com.belvatia.activity.utils.OperatorSoundUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus

class WordExercisePresenterImpl(context: Context?, private val view: WordExerciseView) : WordExercisePresenter {
    private var callback: ResultListener? = null
    /** 做题的开始时间  */
    private var startTime: Long = 0
    /**
     * A value of -1 for contentId or unitId means it is unset; which of them is set decides the
     * progress formula and the exercise type.
     */
    private var contentId = -1
    private var unitId = -1L
    /** 单词列表  */
    private var words: List<CourseWordBean.Word> = ArrayList()
    /** 题目列表  */
    private val questions: MutableList<CourseWordBean.Question> = ArrayList()
    /** 当前题目索引  */
    private var questionIndex = -1
    /** 正确单词数量  */
    private var correctCount = 0
    /** 得分  */
    private var score = 0
    /** 打乱顺序  */
    private var shuffle = true
    /** 是否是最后一页  */
    private var lastPage = true
    /** 学习记录列表 */
    private val qLogs: ArrayList<QLogBean> = ArrayList()
    /** 每个单词的出现次数  */
    private lateinit var wordCounter: LongSparseArray<Int>
    /** 每个单词的正确次数  */
    private lateinit var wordCorrector: LongSparseArray<Int>

    /**
     * Sets the flag on both the word list and each question's word, then posts the new state with
     * the qid.
     */
    override fun collectWord(qid: Long) {
        for (word in words) {
            if (word.qid.toLong() == qid) {
                word.collected = true
            }
        }
        for (question in questions) {
            if (question.word.qid.toLong() == qid) {
                question.word.collected = true
            }
        }
        EventBus.getDefault().post(WordCollectStatusNotify(qid, true))
    }

    override fun uncollectWord(qid: Long) {
        for (word in words) {
            if (word.qid.toLong() == qid) {
                word.collected = false
            }
        }
        for (question in questions) {
            if (question.word.qid.toLong() == qid) {
                question.word.collected = false
            }
        }
        EventBus.getDefault().post(WordCollectStatusNotify(qid, false))
    }

    private fun calculateProgress(): Int {
        // With neither id set, progress is the percentage of words answered fully right: 3 of 4
        // words gives round(75.0) = 75. With no words the value is NaN, which rounds to 0.
        // Otherwise it is the score from the latest star.
        return if (contentId == -1 && unitId == -1L) {
            Math.round(100f * correctCount / words.size)
        } else {
            score
        }
    }

    override fun finishExercise() {
        // Ending early still rates the word of the current question; the three-question rule is
        // used only for a type 0 word already shown three times.
        if (questionIndex < questions.size) {
            val q: CourseWordBean.Question = questions[questionIndex]
            val word = q.word
            updateStar(word, word.type == 0 && wordCounter.get(word.qid.toLong(), 0) == 3)
        }
        val score: Int = calculateProgress()
        callback?.onConsumed((System.currentTimeMillis() - startTime) / 1000)
        callback?.onAllCompleted(score, words.size, correctCount, qLogs)
    }

    override fun prepareQuestions() {
        buildQuestionList()
    }

    /**
     * 处理题目数据
     */
    fun buildQuestionList() {
        questionIndex = -1
        correctCount = 0
        //创建单词题目列表
        for (word in words) {
            // Type 0 words get 3 questions and all other words get 4, numbered by i from 0. For
            // example, two words of types 0 and 1 give 7 questions.
            var count = 4
            if (word.type == 0) {
                count = 3
            }
            for (i in 0 until count) {
                val q = CourseWordBean.Question(word, i)
                questions.add(q)
            }
        }
        //打乱顺序
        if (shuffle) {
            questions.shuffle()
        }
        showNextQuestion()
    }

    override fun playSound(soundId: Int) {
        OperatorSoundUtils.instance.playSound(soundId)
    }

    override fun showNextQuestion() {
        // The index is incremented first, so -1 becomes 0 for the first question. Past the end,
        // the totals are reported instead of a question.
        questionIndex++
        if (questionIndex >= questions.size) {
            //答题完毕
            val score = calculateProgress()
            callback?.onConsumed((System.currentTimeMillis() - startTime) / 1000)
            callback?.onAllCompleted(score, words.size, correctCount, qLogs)
            return
        }
        callback?.onScored(questionIndex, questions.size)
        //每到一道新题时，单词出现次数加一
        val question: CourseWordBean.Question = questions[questionIndex]
        val word = question.word
        val count: Int = wordCounter.get(word.qid.toLong(), 0)
        // Counts this appearance of the word before any answer to it is submitted.
        wordCounter.put(word.qid.toLong(), count+1)
        val last = lastPage && questionIndex == questions.size - 1
        // A set contentId gives 3; otherwise an unset unitId gives 2; otherwise the type is 1.
        var exerciseType = 1
        if (contentId != -1) {
            exerciseType = 3
        } else if (unitId == -1L) {
            exerciseType = 2
        }
        view.showQuestion(questions[questionIndex], last, exerciseType)
    }

    override fun start() {
        // Arguments are read only when the view is the fragment; otherwise the defaults above
        // stay.
        if(view is BaseWordExerciseFragment) {
            view.arguments?.let {
                this.words = it.getParcelableArrayList("words") ?: ArrayList()
                this.contentId = it.getInt("contentId", -1)
                this.unitId = it.getLong("unitId", -1)
                this.shuffle = it.getBoolean("shuffle", true)
                this.lastPage = it.getBoolean("last_page", true)
            }
        }
        startTime = System.currentTimeMillis()
        for (word in words) {
            val q = QLogBean(qid = word.qid, id = word.id)
            qLogs.add(q)
        }
        // Sized to the word count. Because they are created here, prepareQuestions and
        // submitAnswer depend on start having run.
        wordCounter = LongSparseArray(words.size)
        wordCorrector = LongSparseArray(words.size)
    }

    override fun onInvisible() {

    }

    override fun setCallback(callback: ResultListener) {
        this.callback = callback
    }

    override fun stop() {

    }

    override fun submitAnswer(correct: Boolean, moveNext: Boolean?) {
        // The body runs on the calling thread, and its results are delivered on the main thread.
        val index = questionIndex
        val single = Observable.create<Boolean> { emitter: ObservableEmitter<Boolean> ->
            val question = questions[index]
            val word = question.word
            // Stays 2 when no log entry matches the word.
            var status = 2 //默认状态
            for (bean in qLogs) {
                if (bean.qid == word.qid) {
                    status = bean.status
                }
            }
            var answerStatus = 0
            if (correct) {
                //正确则单词正确次数加1
                val count = wordCorrector.get(word.qid.toLong(), 0)
                wordCorrector.put(word.qid.toLong(), count+1)
                answerStatus = 1
            }
            callback?.onSingleResult(word.id.toLong(), correct)
            // When the logged status is 2, the answer replaces it: status becomes 1 or 0 and score
            // becomes 100 or 0. This branch emits nothing.
            if (status == 2) {
                for (bean in qLogs) {
                    if (bean.qid == word.qid) {
                        bean.status = answerStatus
                        bean.score = if (answerStatus == 1) 100 else 0
                    }
                }
            } else {
                // Otherwise the new answer is ANDed with the logged status, so one wrong answer
                // keeps the word at 0: 1 and 0 gives 0.
                val result = answerStatus and status
                for (bean in qLogs) {
                    if (bean.qid == word.qid) {
                        bean.status = result
                        bean.score = if (result == 1) 100 else 0
                    }
                }
                val count = wordCounter.get(word.qid.toLong(), 0)
                // A word is complete once its last question has been shown: 3 questions for type
                // 0, 4 for type 1. Only then is the star set, correctCount updated and a result
                // emitted.
                val rcount = (word.type == 0 && count == 3) || (word.type == 1 && count == 4)
                if (rcount) {
                    //单词的题目都出现过后处理得星逻辑
                    updateStar(word, word.type == 0 && count == 3)
                    if (result == 1) {
                        //如果作答正确, 则正确单词数量加一
                        correctCount++
                    }
                    emitter.onNext(result == 1)
                }
            }
            emitter.onComplete()
        }.subscribeOn(Schedulers.trampoline())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<Boolean> { result: Boolean ->
                callback?.onSingleCompleted(questions[index].word.qid.toLong(), result)
            }, Consumer<Throwable> {
                Logger.logError(it.localizedMessage)
            }, Action {
                // Runs on completion, so the next question appears only after this answer has been
                // recorded.
                if (moveNext == true) {
                    showNextQuestion()
                }
            })

        this.view.addDisposable(single)
    }

    private fun updateStar(word: CourseWordBean.Word, normal: Boolean) {
        val corrected = wordCorrector.get(word.qid.toLong(), 0)
        // Three-question words earn one star per correct answer. Other words need all 4 answers
        // right for 3 stars, and 2 or 3 right answers give 2 stars.
        word.star = if (normal) {
            when (corrected) {
                1 -> 1
                2 -> 2
                3 -> 3
                else -> 0
            }
        } else {
            when (corrected) {
                1 -> 1
                2, 3 -> 2
                4 -> 3
                else -> 0
            }
        }
        // Score is set only when an id is set and is overwritten on each call, so it reflects the
        // most recently rated word.
        if (contentId != -1 || unitId != -1L) {
            score = when (word.star) {
                1 -> 60
                2 -> 80
                3 -> 100
                else -> 0
            }
        }
        EventBus.getDefault().post(WordStarNotifyBean(word.qid.toLong(), word.star))
    }
}
