/*
 * Keeps one shared pool of words and builds multiple-choice questions from it. setWords fills the
 * pool and sets the option count to at most four. requestQuestion then fails at once on an empty
 * pool; otherwise it builds the question on an IO thread and delivers it on the main thread. Type
 * 1 questions use the words themselves as options, and every other type uses their translations.
 * Both kinds draw distinct random pool entries, make sure the target's text is among them, and
 * store the 1-based position of the correct option.
 */
package com.belvatia.activity.ui.word

import androidx.lifecycle.LifecycleOwner
import com.belvatia.activity.data.model.course.CourseWordBean
import com.belvatia.activity.data.model.course.NewQuestionListBean
import com.belvatia.activity.isNullOrEmpty
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Random
import java.util.Vector
import kotlin.math.min

class WordChoicePool private constructor() {

    //预加载容器
    @Volatile
    private var optionCount = 0
    /**
     * setWords replaces the whole content, and the options of every question are taken from here.
     */
    @Volatile
    private var words = Vector<CourseWordBean.Word>()

    companion object {

        // This is created on first access, under a lock, and getInstance returns this same
        // instance on every call.
        private val lazyInstance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { WordChoicePool() }
        /**
         * 在外部通过 WordChoicePool.getInstance() 获取单例对象
         */
        @Synchronized
        fun getInstance(): WordChoicePool = fetchInstance()

        private fun fetchInstance(): WordChoicePool {
            return lazyInstance.value
        }
    }

    /**
     * 从预存单词获取题目实体
     */
    @Synchronized
    fun requestQuestion(lifecycleOwner: LifecycleOwner, question: CourseWordBean.Question, callback: QuestionCallback?) {

        // An empty pool calls onFailure on the caller's thread, before any background work is
        // started.
        if (words.isNullOrEmpty()) {
            callback?.onFailure()
        } else {
            loadQuestion(question, callback)
        }
    }

    fun setWords(wordList: List<CourseWordBean.Word>) {
        words.clear()
        words.addAll(wordList)
        // A pool of 3 words gives 3-option questions, and a pool of 10 words gives 4.
        optionCount = min(words.size, 4)
    }

    private fun loadQuestion(question: CourseWordBean.Question, callback: QuestionCallback?) {
        Observable.just(question)
                .flatMap {
                    // Building runs on the IO scheduler, so an exception thrown there, such as the
                    // empty-pool check, ends in onFailure on the main thread.
                    Observable.just(if (it.type == 1) buildWordQuestion(it.word) else buildTranslateQuestion(it.word))
                }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    callback?.onSuccess(it)
                }, {
                    callback?.onFailure()
                })
    }

    private fun buildTranslateQuestion(word: CourseWordBean.Word): NewQuestionListBean.Question {
        if (words.isNullOrEmpty()) {
            throw RuntimeException("You must init pool first!")
        }

        val question = NewQuestionListBean.Question(0L, 0, 1, "", null, null, null, null, null, null, null, null, null, false)
        var originalAnswerIndex = -1
        val options = ArrayList<String>()
        (0 until optionCount).forEach {
            options.add("")
        }
        val r = Random()
        // Options are optionCount different words drawn from the whole pool, in random order.
        val indexes = pickRandomIndices()
        indexes.indices.forEach {
            if (indexes[it] < words.size) {
                val newWord = words[indexes[it]]
                // The answer is found by comparing text, not by identity, so a different pool
                // entry with the same translation counts as correct.
                options[it] = newWord.translate
                if (newWord.translate == word.translate) {
                    originalAnswerIndex = it
                }
            }
        }
        if (originalAnswerIndex == -1) {
            // When the target was not drawn, it overwrites a random slot: nextInt() of -7 gives -7
            // % 4 = -3, and abs turns that into slot 3.
            val randomIndex = Math.abs(r.nextInt() % 4)
            options[randomIndex] = word.translate
            originalAnswerIndex = randomIndex
        }

        question.choiceOptions = options.toList()
        // The answer is stored 1-based, so a correct option in slot 2 is stored as 3.
        question.choiceAnswer = originalAnswerIndex + 1

        return question
    }

    /**
     * This follows the same steps as buildTranslateQuestion, but it compares and shows the word
     * text instead of the translation.
     */
    private fun buildWordQuestion(word: CourseWordBean.Word): NewQuestionListBean.Question {

        if (words.isNullOrEmpty()) {
            throw RuntimeException("You must init pool first!")
        }

        val question = NewQuestionListBean.Question(0L, 0, 1, "", null, null, null, null, null, null, null, null, null, false)
        var originalAnswerIndex = -1
        val options = ArrayList<String>()
        (0 until optionCount).forEach {
            options.add("")
        }
        val r = Random()
        val indexes = pickRandomIndices()
        indexes.indices.forEach {
            if (indexes[it] < words.size) {
                val newWord = words[indexes[it]]
                options[it] = newWord.word
                if (newWord.word == word.word) {
                    originalAnswerIndex = it
                }
            }
        }
        if (originalAnswerIndex == -1) {
            val randomIndex = Math.abs(r.nextInt() % 4)
            options[randomIndex] = word.word
            originalAnswerIndex = randomIndex
        }

        question.choiceOptions = options.toList()
        question.choiceAnswer = originalAnswerIndex + 1

        return question
    }

    /**
     * 随机获取几个不重复的下标
     */
    private fun pickRandomIndices(): IntArray {
        // Returns optionCount distinct indices into the pool. Each pick is swapped to the tail and
        // then excluded, so for 4 options from 6 words the result is such as 5,0,3,1.
        val result = IntArray(optionCount)
        var n = words.size
        val input = IntArray(n) {
            it
        }
        // From here on, n marks the last slot that is still free to be drawn.
        n--
        val rand = Random()
        for (i in 0 until optionCount ) {
            val k = if(n==0) 0 else  Math.abs(rand.nextInt() % n)
            result[i] = input[k]
            // The drawn value is swapped into slot n, and the following decrement leaves that slot
            // out of later rounds, so no index is returned twice.
            input[k] = input[n]
            input[n] = result[i]
            n--
        }
        return result
    }

    /**
     * Results arrive on the main thread, and onFailure carries no reason.
     */
    interface QuestionCallback {

        fun onSuccess(question: NewQuestionListBean.Question)

        fun onFailure()
    }

}
