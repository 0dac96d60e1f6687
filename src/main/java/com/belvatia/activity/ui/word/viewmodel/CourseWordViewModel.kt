/*
 * Drives a sequence of word questions for the screens that observe it. setQuestions stores the
 * list, creates one log per qid, and shows the first question. Each showNext posts the stem, index
 * and progress text, then advances. Past the end it posts a score summary instead. submitAnswer
 * posts feedback sound or icon, updates the log, and reports the result and elapsed time. All
 * output goes through LiveData postValue.
 */
package com.belvatia.activity.ui.word.viewmodel

import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import androidx.lifecycle.MutableLiveData
import com.belvatia.activity.data.model.course.CourseWordBean2
import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.isNullOrEmpty
import com.belvatia.activity.ui.base.BaseViewModel
import com.belvatia.activity.ui.base.ResultListener
import com.belvatia.activity.utils.OperatorSoundUtils
import com.belvatia.xxb.composition.R

class CourseWordViewModel : BaseViewModel() {

    val stem = MutableLiveData<String>()
    val index = MutableLiveData<Int>()
    val submitEnabled = MutableLiveData<Boolean>()
    val progressText = MutableLiveData<SpannableString>()
    val scoreIcon = MutableLiveData<Int?>()
    val soundRes = MutableLiveData<Int>()
    val collected = MutableLiveData<Boolean>()

    val answerResult = MutableLiveData<ResultListener.SingleCompleteCallback>()
    val resultSummary = MutableLiveData<ResultListener.AllCompleteCallback>()
    val elapsedTime = MutableLiveData<ResultListener.ConsumeTimeCallback>()

    /**
     * Logs are keyed by qid, so questions that share a qid share one log.
     */
    private val logs = HashMap<Long, QLogBean>()
    private var questions: ArrayList<CourseWordBean2.WordQuestion>? = null
    private var currentIndex: Int = 0
    /**
     * Set once when the view model is created, so the reported elapsed time covers the whole
     * session rather than a single question.
     */
    private var startTime: Long = System.currentTimeMillis()

    /**
     * Example: 3 right out of 4 logs gives 300f / 4 = 75. The total counts every log, including
     * questions that were never answered.
     */
    private fun buildSummary(): ResultListener.AllCompleteCallback {
        val correct = logs.values.count { it.status == 1 }
        val total = logs.size
        val score = ((correct * 100f) / total).toInt()
        val logList = logs.values.map{ it }
        return ResultListener.AllCompleteCallback(score, total, correct, logList)
    }

    /**
     * Keys that are already present are skipped, so calling setQuestions again keeps the earlier
     * results.
     */
    private fun createLogs() {
        questions?.forEach { question ->
            if (!logs.containsKey(question.qid)) {
                logs[question.qid] = QLogBean(
                    qid = question.qid.toInt(),
                    id = question.id.toInt()
                )
            }
        }
    }

    fun setQuestions(questions: ArrayList<CourseWordBean2.WordQuestion>) {
        this.questions = questions
        createLogs()
        showNext()
    }

    /**
     * currentIndex always points to the next question to show. It is posted and then incremented,
     * so the index observers receive is the 0-based question now on screen.
     */
    fun showNext() {
        if (questions.isNullOrEmpty()) return
        // Once every question has been shown, the next call posts the summary and leaves
        // currentIndex unchanged, so each further call posts it again.
        if (currentIndex >= questions?.size ?: 0) {
            resultSummary.postValue(buildSummary())
            return
        }
        submitEnabled.postValue(false)
        index.postValue(currentIndex)

        questions!![currentIndex].let {
            collected.postValue(it.collected)
            stem.postValue(it.stem)
        }

        val progress = "${(currentIndex + 1)}/${questions!!.size}"
        val span = SpannableString(progress)
        // For "3/10", only "3" (length 1) is scaled to 1.5×. For "12/20", the first two characters
        // are scaled.
        span.setSpan(RelativeSizeSpan(1.5f), 0, "${currentIndex + 1}".length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        progressText.postValue(span)

        currentIndex++
    }

    fun enableSubmit() {
        submitEnabled.postValue(true)
    }

    fun disableSubmit() {
        submitEnabled.postValue(false)
    }

    fun submitAnswer(question: CourseWordBean2.WordQuestion, isRight: Boolean, stars: Int) {
        // Types 1 to 4 choose the sound by right or wrong. Type 5 chooses the sound and icon by
        // star count. Any other type posts no sound, but the log and the result are still posted
        // below.
        when (question.type) {
            1, 2, 3, 4 -> {
                if (isRight) {
                    soundRes.postValue(OperatorSoundUtils.continuousRightSoundId)
                } else {
                    soundRes.postValue(OperatorSoundUtils.continuousWrongSoundId)
                }
            }
            5 -> {
                when (stars) {
                    3 -> {
                        soundRes.postValue(OperatorSoundUtils.excellentSoundId)
                        scoreIcon.postValue(R.mipmap.ic_word_result_excelent)
                    }
                    2 -> {
                        soundRes.postValue(OperatorSoundUtils.goodJobSoundId)
                        scoreIcon.postValue(R.mipmap.ic_word_result_good)
                    }
                    1 -> {
                        soundRes.postValue(OperatorSoundUtils.goodJobSoundId)
                        scoreIcon.postValue(R.mipmap.ic_word_result_good_one_star)
                    }
                    else -> {
                        soundRes.postValue(OperatorSoundUtils.goodJobSoundId)
                        scoreIcon.postValue(null)
                    }
                }
            }
        }

        updateLog(question, isRight)
        answerResult.postValue(ResultListener.SingleCompleteCallback(question.id, isRight))
        elapsedTime.postValue(ResultListener.ConsumeTimeCallback(System.currentTimeMillis() - startTime))
    }

    // Log status: 2 = not answered yet, 1 = right, 0 = wrong
    private fun updateLog(question: CourseWordBean2.WordQuestion, subRight: Boolean) {
        logs[question.qid]?.let {
            when(it.status) {
                2 -> {
                    it.status = if (subRight) 1 else 0
                    it.score = if (subRight) 100 else 0
                }
                1 -> {
                    if (!subRight) {
                        it.status = 0
                        it.score = 0
                    }
                }
            }
        }
    }

}
