/*
 * Runs a timed question session for an Android screen. start reads launch extras from the
 * activity's intent, starts an optional countdown and loads questions through one of two
 * repositories chosen by pageType, building one answer log per question in qLogs. loadExam reports
 * each answer to analytics and, when pageType is -1, uploads a single-question log. submitExam
 * turns every entry of qLogs into a scored record off the UI thread, uploads the records, then
 * fetches the result and opens the result screen. The view is cast to SubjectExamActivity in
 * several places, so it must be that activity.
 */
package com.belvatia.activity.ui.subject.exam

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import com.google.gson.Gson
import com.belvatia.activity.AppLike
import com.belvatia.activity.analytics2.SensorsTracker
import com.belvatia.activity.applyUISchedulers
import com.belvatia.activity.data.model.course.NewQuestionListBean
import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.data.model.tools.SubjectQuestionLog
import com.belvatia.activity.notify.SubjectContentScoreUpdateNotify
import com.belvatia.activity.notify.VoidNotify
import com.belvatia.activity.extensions.mainScope
import com.belvatia.activity.http.exception.ApiException
import com.belvatia.activity.http.repository.CourseRepository
import com.belvatia.activity.http.repository.ResultRepository
import com.belvatia.activity.http.repository.SubjectRepository
import com.belvatia.activity.ui.result.subjectexam.SubjectExamResultActivity
import com.belvatia.activity.utils.IntervalTimer
import com.belvatia.activity.utils.NetworkUtils
import com.belvatia.activity.widget.completion.CompletionView
import com.belvatia.xxb.composition.R
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * Holds the session state that the view callbacks read and update; qLogs, questions and
 * currentIndex are shared by loading, paging and submitting.
 */
class SubjectExamPresenter(private val context: Context, private val view: SubjectExamView) : SubjectExamPresenterContract {

    private var timer: IntervalTimer? = null
    private var soundPool: SoundPool? = null
    /**
     * Stays -1 until loadCountDownSound stores the sample id that SoundPool.load returns.
     */
    private var countDownSoundId = -1

    private var contentId = -1

    private var contentMixId: String? = null

    /**
     * Session length in seconds, multiplied by 1000 for the timer; -1 skips the countdown.
     */
    private var time = -1

    /**
     * Starts from the intent extra and is replaced by the loaded list's size in dataSuccess.
     */
    private var questionCount = 0

    /**
     * 0 builds fresh answer logs; any other value reuses each question's saved qlog, and 1 also
     * changes the last-page label and lets nextQuestion finish the screen.
     */
    private var mode = 0

    private var currentIndex = 0

    private var questions: List<NewQuestionListBean.Question>? = null

    //直播课接口区别 0-直播课 ...
    private var pageType = -1

    private var examType = 0

    companion object {
        private const val SUBJECT_MATH = 1
        private const val SUBJECT_CHINESE = 2
    }

    /**
     * Makes sure VoidNotify is posted only after the first successful single-question upload.
     */
    private var logPosted = false

    private var subject = SUBJECT_MATH

    /**
     * Filled in the same order as the question list, so index i here belongs to questions[i].
     */
    private val qLogs = arrayListOf<QLogBean>()

    /**
     * Returns false at the first log that has status 2 or an empty userAnswer, and true otherwise,
     * including when qLogs is empty.
     */
    override fun isRunning(): Boolean {
        for (qLog in qLogs) {
            if (qLog.status == 2) {
                return false
            }
            if (qLog.userAnswer.isEmpty()) {
                //未作答
                return false
            }
        }
        return true
    }

    /**
     * count is captured by the Observable body and read later in the pageType 0 branch, so it
     * holds the number of logs with status 1 once the records are built.
     */
    override fun submitExam() {
        var count = 0
        Observable.create<List<SubjectQuestionLog>> {
            val logs = arrayListOf<SubjectQuestionLog>()
            val gson = Gson()
            qLogs.forEachIndexed { index, qLogBean ->
                qLogBean.score = if (qLogBean.status == 1) 100 else 0
                val log = SubjectQuestionLog()
                log.contentId = contentId
                log.log = gson.toJson(qLogBean)
                log.qid = qLogBean.qid
                // Pairs records with questions by index; it stays null if questions has not been
                // set yet.
                log.uniqueId = questions?.get(index)?.id
                log.score = if (qLogBean.status == 1) 100 else 0
                log.type = 7
                logs.add(log)
                if (log.score == 100) {
                    count++
                }
            }
            // Emits the whole record list once; after applyUISchedulers the subscriber receives it
            // on the UI side.
            it.onNext(logs)
            it.onComplete()
        }.applyUISchedulers()
            .subscribe({ logs ->
                if (pageType != -1) {
                    if (pageType == 0) {
                        view.mainScope().launch {
                            // Sends a rounded percentage, for example 3 of 4 correct gives 300f /
                            // 4 = 75. With no logs, 0f / 0 is NaN, and toInt turns it into 0. The
                            // raw qLogs JSON is sent instead of the built records.
                            val resource = ResultRepository.instance
                                .uploadSubSectionContentLogs(
                                    contentId, contentMixId ?: "", (count * 100f / logs.size).toInt(),
                                    Gson().toJson(qLogs)
                                )
                            // A result fetch starts only when the upload succeeded and returned a
                            // value.
                            if (resource.isSuccess()) {
                                resource.value?.let {
                                    requestLiveClassResult()
                                }
                            }
                            if (resource.exception != null) {
                                view.hideLoading()
                                view.toast("上传成绩报告失败...")
                            }
                        }

                    }
                } else {
                    // On success, it broadcasts the score returned by the upload, then requests
                    // the exam result.
                    ResultRepository.instance
                        .postSubjectQuestionLogs((view as SubjectExamActivity), contentId, 7, Gson().toJson(logs),
                            {
                                EventBus.getDefault()
                                    .post(SubjectContentScoreUpdateNotify(contentId, it.score))
                                requestExamResult()
                            }, {
                                view.hideLoading()
                                view.toast("上传成绩报告失败...")
                            })

                }
            }, {
                view.hideLoading()
                view.toast("生成成绩报告失败...")
            })
            .apply {
                // apply runs right after subscribe returns, so the loading state is shown and the
                // disposable is registered with the view before any result arrives.
                view.showLoading()
                view.addDisposable(this)
            }
    }

    override fun onPageSelected(position: Int) {
        this.currentIndex = position
        view.updateProgress(currentIndex + 1, questionCount)
        // The last page shows a finishing label; every other page shows the next-question label.
        if (position == questionCount - 1) {
            view.showMessage(if (mode == 1) "完成" else "提交")
        } else {
            view.showMessage("下一题")
        }
    }

    override fun pause() {
        timer?.pause()
    }

    override fun resume() {
        timer?.resume()
    }

    /**
     * Every extra must be read before saveProgress, which checks contentId and chooses the
     * repository by pageType.
     */
    override fun start() {
        val activity = view as SubjectExamActivity
        contentId = activity.intent.getIntExtra("contentId", -1)
        contentMixId = activity.intent.getStringExtra("contentMixId")
        time = activity.intent.getIntExtra("time", -1)
        questionCount = activity.intent.getIntExtra("count", 0)
        mode = activity.intent.getIntExtra("mode", 0)
        currentIndex = activity.intent.getIntExtra("initIndex", 0)
        subject = activity.intent.getIntExtra("subject", SUBJECT_MATH)
        pageType = activity.intent.getIntExtra("pageType", -1)
        examType = activity.intent.getIntExtra("examType", 0)
        view.updateProgress(currentIndex + 1, questionCount)
        startCountDown()
        if (subject == SUBJECT_CHINESE) {
            view.showExitDialog()
        } else {
            view.showEmpty3()
        }
        // Loads the question list; with a missing contentId it only shows the error state.
        saveProgress()
    }

    /**
     * Each call goes through getOrCreateSoundPool, so all three act on one instance, and one is
     * created if none existed.
     */
    override fun stop() {
        getOrCreateSoundPool().setOnLoadCompleteListener(null)
        getOrCreateSoundPool().stop(countDownSoundId)
        getOrCreateSoundPool().release()
    }

    override fun saveProgress() {
        if (contentId == -1) {
            view.showError()
            return
        }
        // Rebuilds qLogs from the response, one entry per question, and resets questionCount to
        // the list size.
        val dataSuccess = Consumer<NewQuestionListBean> {
            qLogs.clear()
            val list = it.data.list
            list.forEach { question ->
                //默认字段
                val qLog: QLogBean
                if (mode == 0) {
                    qLog = QLogBean(qid = question.qid, id = question.id.toInt())
                    //只有完形填空需要默认字段
                    if (question.type == 2) {
                        // Each blank gets a bean with its right answer and no user answer. The
                        // resulting JSON, even an empty array, is never an empty string, so
                        // isRunning does not flag these questions as unanswered.
                        val rts = arrayListOf<CompletionView.CompletionBean>()
                        question.completionAnswer?.forEach { s ->
                            val bean = CompletionView.CompletionBean()
                            bean.isAnswerRight = false
                            bean.userAnswer = null
                            bean.rightAnswer = s
                            rts.add(bean)
                        }
                        qLog.userAnswer = Gson().toJson(rts)
                    }
                } else {
                    // Resumes from the log saved with the question and falls back to a new empty
                    // log.
                    qLog = question.qlog ?: QLogBean(qid = question.qid, id = question.id.toInt())
                }
                qLogs.add(qLog)
            }
            questionCount = list.size
        }
        val success: (NewQuestionListBean) -> Unit = {
            val questions = it.data.list
            if (questions.isNullOrEmpty()) {
                view.showEmpty()
            } else {
                this.questions = questions
                // Passes 2 to the view in mode 1 and 1 otherwise, along with the freshly built
                // qLogs.
                view.showQuestions(questions, qLogs, currentIndex, if (mode == 1) 2 else 1)
            }
        }
        val failure: (ApiException) -> Unit = {
            view.showError()
        }
        view.showContentLoading()
        // -1 uses the callback-based repository; 0 uses the coroutine-based course repository.
        if (pageType == -1) {
            view.showContentLoading()
            SubjectRepository.instance
                .loadExamQuestions((view as SubjectExamActivity), contentId, dataSuccess, success, failure)
        } else if (pageType == 0) {
            view.mainScope().launch {
                val resource = CourseRepository.instance
                    .getCourseQuestions(contentId.toString(), null, 1)
                if (resource.isSuccess()) {
                    // Gives every question a sensors object so that loadExam can track answers on
                    // this path.
                    resource.value?.let { bean ->
                        bean.data.list.forEach { question ->
                            question.sensors = NewQuestionListBean.Question.QuestionSensors(
                                question.qid, question.grade, question.subject, 14
                            )
                        }
                        // dataSuccess runs before success, so qLogs is already filled when
                        // showQuestions receives it.
                        dataSuccess.accept(bean)
                        success(bean)
                        // The progress total comes from the loaded list rather than the intent's
                        // count.
                        view.updateProgress(currentIndex + 1, bean.data.list.size)
                    }
                }

                resource.exception?.let {
                    failure(it)
                }
            }

        }
    }

    /**
     * Both modes step forward one page. On the last page, mode 1 closes the screen and other modes
     * show the end state.
     */
    override fun nextQuestion() {
        if (mode == 1) {
            if (currentIndex == questionCount - 1) {
                view.finish()
                return
            }
            view.showPage(++currentIndex)
        } else {
            if (currentIndex == questionCount - 1) {
                view.showEnd()
                return
            }
            view.showPage(++currentIndex)
        }
    }

    override fun showResult() {
        if (mode == 0) {
            view.showQuestionPage()
        } else {
            view.finish()
        }
    }

    /**
     * Tracks the answer for the current page, then uploads the log for questionId.
     */
    override fun loadExam(questionId: Int, isRight: Boolean, answer: String, list: List<QLogBean>?) {
        questions?.let(fun(questions: List<NewQuestionListBean.Question?>) {
            val size = questions.size
            // The range check protects the index access when currentIndex is outside the loaded
            // list.
            if (currentIndex in 0..(size - 1)) questions[currentIndex]?.sensors?.let {
                it.right = if (isRight) 1 else 0
                SensorsTracker.trackPracticeAnswer(it)
            }
        })
        postQuestionLog(questionId, isRight)
    }

    /**
     * Uploads only when pageType is -1. The question is found by qid; if none matches, uniqueId
     * and qid stay unset. If several logs share the qid, the last one's JSON is used.
     */
    private fun postQuestionLog(questionId: Int, isRight: Boolean) {
        if (pageType == -1) {
            val logs = arrayListOf<SubjectQuestionLog>()
            val log = SubjectQuestionLog()
            for (question in questions!!) {
                if (question.qid == questionId) {
                    log.uniqueId = question.id
                    log.qid = question.qid
                    break
                }
            }
            qLogs.forEach {
                if (questionId == it.qid) {
                    log.log = Gson().toJson(it)
                }
            }
            log.contentId = contentId
            log.score = if (isRight) 100 else 0
            log.type = 7
            logs.add(log)
            // Failures are ignored here, and logPosted is set on every success.
            ResultRepository.instance
                .postSubjectQuestionLogs((view as SubjectExamActivity), contentId, 7, Gson().toJson(logs), {
                    if (!logPosted) {
                        EventBus.getDefault()
                            .post(VoidNotify())
                    }
                    logPosted = true
                }, {

                })
        }
    }


    /**
     * On success it opens the result screen and finishes this one; on failure it clears loading
     * and shows a toast.
     */
    private fun requestExamResult() {
        SubjectRepository.instance
            .loadExamResult((view as SubjectExamActivity), contentId, {
                view.hideLoading()
                SubjectExamResultActivity.startActivity(context, contentId, it, subject)
                view.finish()
            }, {
                view.hideLoading()
                view.toast("生成成绩报告失败...")
            })
    }

    /**
     * Ticks once per second. An earlier timer is cancelled first so that only one countdown runs.
     */
    private fun startCountDown() {
        if (time != -1) {
            timer?.cancel()
            timer = object : IntervalTimer(time * 1000L, 1000) {
                override fun onFinish() {
                    view.showContent5()
                }

                override fun onTick(millisUntilFinished: Long) {
                    // For example, 75,000 ms gives 75 s, so min 1 and sec 15 show "1:15"; 65,000
                    // ms shows "1:05"; and 60,000 ms shows "1:00".
                    val min = (millisUntilFinished / 1000) / 60
                    val sec = (millisUntilFinished / 1000) % 60
                    val minStr = if (min <= 0) 0L else min
                    val secStr =
                        if (sec <= 0) {
                            "00"
                        } else if (sec < 10) {
                            "0" + sec
                        } else {
                            sec.toString()
                        }
                    view.showTitle("$minStr:$secStr")

                    // The sound is loaded only on a tick that lands exactly on 0:10 and plays once
                    // loading completes.
                    if (min == 0L && sec == 10L) {
                        loadCountDownSound()
                    }
                }
            }
            timer?.start()
        } else {
            view.showLoading3()
        }
    }

    private fun loadCountDownSound() {
        countDownSoundId = getOrCreateSoundPool().load(context, R.raw.dictation_count_down, 1)
        getOrCreateSoundPool().setOnLoadCompleteListener { _, sampleId, status ->
            if (sampleId == countDownSoundId && status == 0) {
                getOrCreateSoundPool().play(countDownSoundId, 1f, 1f, 0, 0, 1f)
            }
        }
    }

    private fun requestLiveClassResult() {
        view.mainScope().launch {
            // With no network it stops at once, clearing loading and showing the failure toast.
            if (!NetworkUtils.isNetworkAvailable(AppLike.instance)) {
                view.hideLoading()
                view.toast("生成成绩报告失败...")
                return@launch
            }
            val resource = SubjectRepository.instance.getLiveClassExamResult(contentId)
            if (resource.isSuccess()) {
                resource.value?.let {
                    view.hideLoading()
                    // The live-class result is opened with examType, which the other result path
                    // does not pass.
                    SubjectExamResultActivity.startActivity(
                        context,
                        contentId,
                        it.data,
                        subject,
                        examType
                    )
                    view.finish()
                }
            }
            if (resource.exception != null) {
                view.hideLoading()
                view.toast("生成成绩报告失败...")
            }

        }
    }

    /**
     * Creates the pool lazily with a single stream on the music stream type, using the builder on
     * API 21 and above and the older constructor below that.
     */
    private fun getOrCreateSoundPool(): SoundPool {
        var soundPool = this.soundPool
        if (soundPool == null) {
            if (Build.VERSION.SDK_INT >= 21) {
                val builder = SoundPool.Builder()
                builder.setMaxStreams(1)
                val attrBuilder = AudioAttributes.Builder()
                attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC)
                builder.setAudioAttributes(attrBuilder.build())
                soundPool = builder.build()
            } else {
                soundPool = SoundPool(1, AudioManager.STREAM_MUSIC, 5)
            }
            this.soundPool = soundPool
        }
        return soundPool!!
    }
}
