/*
 * Runs a timed speaking-practice screen: it reads a section or content id from the activity
 * intent, fetches the matching questions, shows them, runs a per-second count-down, then uploads
 * the answer logs and shows a result. contentId picks the path; when it is set, recommended
 * questions and subject logs are used, otherwise speaking questions and section logs. sectionId
 * decides whether the timer runs and whether the detailed result is shown. restart relies on the
 * ids that start reads; until then they keep their defaults (-1 and 120). The timer and a lazily
 * built one-stream SoundPool are shared by pause, resume, stop and completion handling.
 */
package com.belvatia.activity.ui.speaking.answer

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import com.google.gson.Gson
import com.belvatia.activity.config.ConfigStore
import com.belvatia.activity.data.model.course.NewQuestionListBean.Question
import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.data.model.tools.SectionQuestionLog
import com.belvatia.activity.data.model.tools.SubjectQuestionLog
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.http.repository.ResultRepository
import com.belvatia.activity.http.repository.SpeakingRepository
import com.belvatia.activity.isNullOrEmpty
import com.belvatia.activity.notify.SectionScoreUpdateNotify
import com.belvatia.activity.notify.SubjectContentScoreUpdateNotify
import com.belvatia.activity.notify.VoidNotify
import com.belvatia.activity.applyUISchedulers
import com.belvatia.activity.ui.base.ItemCallback
import com.belvatia.activity.utils.IntervalTimer
import com.belvatia.activity.utils.QuestionConverter
import com.belvatia.xxb.composition.R
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus

class SpeakingAnswerPresenter(private val context: Context?, private val view: SpeakingAnswerView) : SpeakingAnswerControl, ItemCallback {

    private var sectionId = -1
    private var sectionIds: ArrayList<Int>? = null
    /**
     * Length of the count-down in seconds; the intent value replaces this default.
     */
    private var totalTime: Int = 120
    private var contentId = -1
    private var questions: List<Question>? = null
    /**
     * Seconds used so far, set on each tick and passed as the score of a section result.
     */
    private var score: Int = 0
    private var countDownTimer: IntervalTimer? = null
    private var soundPool: SoundPool? = null
    private var soundId = -1
    /**
     * Set after the first per-item log upload succeeds, so the refresh notify fires once.
     */
    private var logPosted = false

    private fun startCountDown() {
        if (sectionId != -1) {
            // Cancelling first keeps a restart from leaving two timers ticking into the same view.
            countDownTimer?.cancel()
            countDownTimer = object : IntervalTimer(totalTime * 1000L, 1000L) {

                override fun onTick(millis: Long) {
                    val second = millis/1000
                    // For example, with totalTime 120 and 95000 ms left, second is 95 and score
                    // becomes 25.
                    score = totalTime - second.toInt()
                    val minute = second/60
                    val ss = second % 60
                    // 95 seconds gives minute 1 and ss 35, shown as "1:35"; 65 gives "1:05" and 60
                    // gives "1:00".
                    val minuteStr = minute.run { if (this <= 0) 0 else this }.toString()
                    val secondStr = ss.run { if (this <= 0) "00" else if (this < 10) "0$this" else this.toString() }
                    view.updateTimer("$minuteStr:$secondStr")
                    // plays the count-down sound when ten seconds are left
                    if (minute == 0L && ss == 10L) {
                        // The sound is only loaded here; it plays from the load-complete listener
                        // once loading ends.
                        loadCountDownSound()
                    }
                }

                override fun onFinish() {
                    // Outside debug mode the answers are cleared when time runs out, and the score
                    // counts the full time as used.
                    if (!AppKvStore.isDebugMode()) {
                        view.resetAnswers()
                    }
                    score = totalTime
                }
            }
            countDownTimer?.start()
        } else {
            view.hideTimer()
        }
    }

    private fun obtainSoundPool(): SoundPool {
        if (soundPool == null) {
            // API 21 and above use the builder with music-stream attributes; older versions use
            // the constructor. Both allow one stream at a time.
            soundPool = if (Build.VERSION.SDK_INT >= 21) {
                val builder = SoundPool.Builder()
                builder.setMaxStreams(1)
                val attrBuilder = AudioAttributes.Builder()
                attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC)
                builder.setAudioAttributes(attrBuilder.build())
                builder.build()
            } else {
                SoundPool(1, AudioManager.STREAM_MUSIC, 5)
            }
        }
        return soundPool!!
    }

    private fun loadCountDownSound() {
        // load returns the sample id before loading ends, so the listener matches it against
        // soundId and plays only on status 0, which means success.
        soundId = obtainSoundPool().load(context, R.raw.dictation_count_down, 1)
        obtainSoundPool().setOnLoadCompleteListener { _, sampleId, status ->
            if (sampleId == soundId && status == 0) {
                obtainSoundPool().play(soundId, 1.0F, 1.0F, 0, 0, 1.0F)
            }
        }
    }

    override fun pause() {
        countDownTimer?.pause()
        // autoPause pauses every active stream in the pool, so a count-down sound stops together
        // with the timer.
        obtainSoundPool().autoPause()
    }

    override fun resume() {
        if (countDownTimer?.isPaused == true) {
            countDownTimer?.resume()
        }
        obtainSoundPool().autoResume()
    }

    override fun start() {
        (view as? SpeakingAnswerActivity)?.let { activity ->
            sectionId = activity.intent?.getIntExtra("sectionId", -1) ?: -1
            sectionIds = activity.intent?.getIntegerArrayListExtra("sectionIds")
            totalTime = activity.intent?.getIntExtra("totalTime", 120) ?: 120
            contentId = activity.intent?.getIntExtra("contentId", -1) ?: -1
        }
    }

    override fun stop() {
        countDownTimer?.cancel()
        // The listener is cleared before the pool is released, so no callback reaches the released
        // pool.
        obtainSoundPool().setOnLoadCompleteListener(null)
        obtainSoundPool().release()
    }

    override fun next() {
        view.finish()
    }

    /**
     * Maps each log to a type-5 subject log, sends it as JSON, and uses the score the server
     * returns, not the local correct count, as the first result value.
     */
    private fun postSubjectLogs(correct: Int, count: Int, logs: List<QLogBean>) {
        Observable.create<List<SubjectQuestionLog>> {
            val logList = ArrayList<SubjectQuestionLog>()
            logs.forEach { bean ->
                val log = SubjectQuestionLog()
                log.qid = bean.qid
                log.uniqueId = bean.id.toLong()
                log.contentId = contentId
                log.score = bean.score
                log.type = 5
                logList.add(log)
            }
            it.onNext(logList)
            it.onComplete()
        }.applyUISchedulers().subscribe({
            val logsStr = Gson().toJson(it)
            ResultRepository.instance.postSubjectQuestionLogs((view as SpeakingAnswerActivity), contentId, 5, logsStr, { bean ->
                EventBus.getDefault().post(SubjectContentScoreUpdateNotify(contentId, bean.score))
                showResult(bean.score, count, false, -1)
            }, {
                view.toast("成绩保存失败")
                showResult(correct, count, false, -1)
            })
        }, {
            showResult(correct, count, false, -1)
        }).apply {
            // This runs right after subscribing, before any reply; showResult later calls
            // hideLoading.
            view.showLoading(false)
            view.addDisposable(this)
        }
    }

    /**
     * Section logs carry id, qid and score with an empty string as the fourth field; the result
     * keeps the local correct count and the elapsed seconds.
     */
    private fun postSectionLogs(correct: Int, count: Int, logs: List<QLogBean>) {
        Observable.create<List<SectionQuestionLog>> {
            val logList = ArrayList<SectionQuestionLog>()
            logs.forEach { bean ->
                logList.add(SectionQuestionLog(bean.id.toLong(), bean.qid.toLong(), bean.score, ""))
            }
            it.onNext(logList)
            it.onComplete()
        }.applyUISchedulers().subscribe({
            val logsStr = Gson().toJson(it)
            ResultRepository.instance.postSectionQuestionLogs((view as SpeakingAnswerActivity), sectionId, 5, null, logsStr, { bean ->
                EventBus.getDefault().post(SectionScoreUpdateNotify(sectionId, -1, bean.sectionScore))
                // With sectionIds [3, 7, 9], sectionId 7 is at index 1, and 1 < 2 gives true;
                // sectionId 9 gives 2 < 2, which is false.
                val hasNext = sectionIds?.indexOf(sectionId)?.let { it < (sectionIds?.size ?: 0) - 1 } ?: false
                showResult(correct, count, hasNext, score)
            }, {
                view.toast("成绩保存失败")
                showResult(correct, count, false, score)
            })
        }, {
            view.toast("成绩保存失败")
            showResult(correct, count, false, score)
        }).apply {
            view.showLoading(false)
            view.addDisposable(this)
        }
    }

    /**
     * The set contentId picks the subject path; otherwise the section path is used.
     */
    override fun restart() {
        if (contentId != -1) {
            requestSubjectQuestions()
        } else {
            requestSectionQuestions()
        }
    }

    override fun onItemTime(time: Long) {}

    override fun onItemScore(index: Int, count: Int) {
        // The index is zero-based, so index 0 of 5 is shown as "1/5".
        view.showIndex("${index + 1}/$count")
    }

    override fun onItemCompleted(correct: Int, count: Int, logs: List<QLogBean>) {
        // The timer and any count-down sound are stopped before the upload, so neither runs under
        // the result.
        countDownTimer?.cancel()
        obtainSoundPool().stop(soundId)
        if (contentId != -1) {
            postSubjectLogs(correct, count, logs)
        } else {
            postSectionLogs(correct, count, logs)
        }
    }

    /**
     * Only the subject path uploads each answer as it is given; a failed upload is ignored.
     */
    override fun onItemLog(log: QLogBean) {
        if (contentId == -1) return
        val logList = ArrayList<SubjectQuestionLog>()
        logList.add(SubjectQuestionLog().run {
            qid = log.qid
            uniqueId = log.id.toLong()
            contentId = this@SpeakingAnswerPresenter.contentId
            score = log.score
            type = 5
            this
        })
        val logsStr = Gson().toJson(logList)
        ResultRepository.instance.postSubjectQuestionLogs((view as SpeakingAnswerActivity), contentId, 5, logsStr, {
            // the refresh notify is posted only for the first uploaded log
            if (!logPosted) {
                EventBus.getDefault().post(VoidNotify())
            }
            logPosted = true
        }, {})
    }

    /**
     * A set sectionId selects the detailed result with hasNext and score; otherwise only correct
     * and count are shown.
     */
    private fun showResult(correct: Int, count: Int, hasNext: Boolean, score: Int) {
        view.hideLoading()
        if (sectionId != -1) {
            view.showDetailedResult(correct, count, hasNext, score)
        } else {
            view.showResult(correct, count)
        }
    }

    /**
     * Converts each fetched item to a Question, keeps the list, and shows it with the section
     * evaluate flag; the count-down starts only after the content is visible.
     */
    private fun requestSectionQuestions() {
        view.showContentLoading()
        SpeakingRepository.instance.fetchSpeakingQuestions((view as SpeakingAnswerActivity),
            sectionId,
            { list ->
                if (!list.isNullOrEmpty()) {
                    val questions = ArrayList<Question>()
                    list?.forEach {
                        questions.add(QuestionConverter.speakingToQuestion(it))
                    }
                    this.questions = questions
                    view.showQuestions(questions, ConfigStore.speakToolsEvaluate)
                    view.showContent()
                    startCountDown()
                } else {
                    view.showEmpty()
                }
            }, {
                view.showError()
            })
    }

    /**
     * Same flow as the section request, but fetched by contentId and shown with the subject
     * evaluate flag; startCountDown still hides the timer when sectionId is unset.
     */
    private fun requestSubjectQuestions() {
        view.showContentLoading()
        SpeakingRepository.instance.fetchRecommendedQuestions((view as SpeakingAnswerActivity),
            contentId,
            { list ->
                if (!list.isNullOrEmpty()) {
                    val questions = ArrayList<Question>()
                    list?.forEach {
                        questions.add(QuestionConverter.speakingToQuestion(it))
                    }
                    this.questions = questions
                    view.showQuestions(questions, ConfigStore.speakSubjectEvaluate)
                    view.showContent()
                    startCountDown()
                } else {
                    view.showEmpty()
                }
            }, {
                // A failed fetch shows the error state and leaves the timer stopped.
                view.showError()
            })
    }
}
