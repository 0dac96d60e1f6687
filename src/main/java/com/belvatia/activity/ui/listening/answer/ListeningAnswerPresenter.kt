/*
 * Drives a timed listening-quiz screen, from loading its questions to uploading its results.
 * start() reads the section id, section id list, content id and time limit from the activity's
 * intent. restart() loads questions either by content id (subject mode) or by section id (section
 * mode). Each load shows the questions and starts a countdown; the countdown runs only when a
 * section id was supplied. While the user answers, the question pages report back through the
 * PageCallback methods: each answer is uploaded at once in subject mode, and completing the page
 * converts the page logs, uploads them and shows the result. pause(), resume() and stop() tie the
 * timer and the sound pool to the screen lifecycle.
 */
package com.belvatia.activity.ui.listening.answer

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import com.google.gson.Gson
import com.belvatia.activity.applyUISchedulers
import com.belvatia.activity.data.model.course.NewQuestionListBean
import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.data.model.tools.SectionQuestionLog
import com.belvatia.activity.data.model.tools.SubjectQuestionLog
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.http.repository.ListeningRepository
import com.belvatia.activity.http.repository.ResultRepository
import com.belvatia.activity.isNullOrEmpty
import com.belvatia.activity.notify.SectionScoreUpdateNotify
import com.belvatia.activity.notify.SubjectContentScoreUpdateNotify
import com.belvatia.activity.notify.VoidNotify
import com.belvatia.activity.ui.base.PageCallback
import com.belvatia.activity.utils.IntervalTimer
import com.belvatia.xxb.composition.R
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus

class ListeningAnswerPresenter(private val context: Context?, private val view: ListeningAnswerView) : ListeningAnswerContract, PageCallback {

    /**
     * -1 means no section. The countdown is then hidden and showResult uses the plain result view.
     */
    private var sectionId = -1
    private var sectionIds: ArrayList<Int>? = null
    /**
     * When this is not -1, the presenter uses the subject endpoints; otherwise it uses the section
     * ones.
     */
    private var contentId = -1
    /**
     * Time limit in seconds; the intent can override the default of 120.
     */
    private var totalTime = 120
    //已用时间
    private var score = 0
    /**
     * While ticking, the timer writes the elapsed seconds into score. That value is later passed
     * as previousScore in section results.
     */
    private var countDownTimer: IntervalTimer? = null
    private var soundPool: SoundPool? = null
    private var countDownSoundId = -1
    private var questions: List<NewQuestionListBean.Question>? = null

    /**
     * Makes sure VoidNotify is posted only after the first successful per-answer upload.
     */
    private var logPosted = false

    /**
     * Any running timer is cancelled first, so calling this again after a restart does not leave
     * two timers ticking.
     */
    private fun startCountDown() {
        if (sectionId != -1) {
            countDownTimer?.cancel()
            countDownTimer = object : IntervalTimer(totalTime * 1000L, 1000L) {
                override fun onTick(millisUntilFinished: Long) {
                    // Example with totalTime 120 and 75400 ms left: time is 75, score is 45, min
                    // is 1 and sec is 15, which shows "1:15". With 9000 ms left it shows "0:09".
                    val time = millisUntilFinished / 1000
                    score = totalTime - time.toInt()
                    val min = time / 60
                    val sec = time % 60
                    val secStr = when {
                        sec <= 0 -> "00"
                        sec >= 10 -> "$sec"
                        else -> "0$sec"
                    }
                    view.showTimer("${if (min <= 0) 0 else min}:$secStr")
                    // The sound only starts loading when a tick reports exactly ten seconds left;
                    // playback itself happens in the load-complete listener.
                    if (min == 0L && sec == 10L) {
                        loadCountDownSound()
                    }
                }

                override fun onFinish() {
                    // In debug mode the audio does not play automatically when time runs out.
                    if (!AppKvStore.isDebugMode()) {
                        view.playAudio()
                    }
                    score = totalTime
                }
            }
            countDownTimer?.start()
        } else {
            view.hideTimer()
        }
    }

    /**
     * Creates the pool on first use with a single stream on the music stream type, then reuses it
     * on later calls.
     */
    private fun getSoundPool(): SoundPool {
        if (soundPool == null) {
            soundPool = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                SoundPool.Builder().apply {
                    setMaxStreams(1)
                    setAudioAttributes(AudioAttributes.Builder().apply {
                        setLegacyStreamType(AudioManager.STREAM_MUSIC)
                    }.build())
                }.build()
            } else {
                //弃用
                SoundPool(1, AudioManager.STREAM_MUSIC, 5)
            }
        }
        return soundPool!!
    }

    private fun loadCountDownSound() {
        // load() is asynchronous, so playback waits for the completion callback. That callback
        // plays only this sample, and only when status is 0 (loaded successfully).
        countDownSoundId = getSoundPool().load(context, R.raw.dictation_count_down, 1)
        getSoundPool().setOnLoadCompleteListener { _, sampleId, status ->
            if (sampleId == countDownSoundId && status == 0) {
                getSoundPool().play(countDownSoundId, 1.0f, 1.0f, 0, 0, 1.0f)
            }
        }
    }

    override fun pause() {
        countDownTimer?.let {
            it.pause()
        }
        // autoPause pauses every active stream in the pool, so a countdown sound does not keep
        // playing while the screen is paused.
        getSoundPool().autoPause()
    }

    override fun resume() {
        countDownTimer?.let {
            // Resumes only a timer that was actually paused, so a finished or never-paused timer
            // is left alone.
            if (it.isPaused) it.resume()
        }
        getSoundPool().autoResume()
    }

    /**
     * The fields are filled only when the view is the activity itself; otherwise they keep their
     * defaults (-1, null and 120).
     */
    override fun start() {
        (view as? ListeningAnswerActivity)?.let {
            sectionId = it.intent?.getIntExtra("sectionId", -1) ?: -1
            sectionIds = it.intent?.getIntegerArrayListExtra("sectionIds")
            totalTime = it.intent?.getIntExtra("totalTime", 120) ?: 120
            contentId = it.intent?.getIntExtra("contentId", -1) ?: -1
        }
    }

    override fun stop() {
        // The listener is cleared before the pool is released so that no callback can play on the
        // released pool.
        countDownTimer?.cancel()
        getSoundPool().setOnLoadCompleteListener(null)
        getSoundPool().release()
    }

    private fun requestSectionQuestions() {
        view.showContentLoading()
        ListeningRepository.instance.getListeningSectionQuestions(
                view as ListeningAnswerActivity,
                sectionId,
                {
                    // A null or empty list shows the empty state and starts no timer.
                    if (!it.isNullOrEmpty()) {
                        questions = it
                        view.showQuestions(it!!)
                        view.showContent()
                        startCountDown()
                    } else {
                        view.showEmpty()
                    }
                }, {
            view.showError()
        })
    }

    private fun requestSubjectQuestions() {
        view.showContentLoading()
        ListeningRepository.instance.getSubjectListening(
                view as ListeningAnswerActivity,
                contentId,
                {
                    if (!it.isNullOrEmpty()) {
                        questions = it
                        view.showQuestions(it!!)
                        view.showContent()
                        startCountDown()
                    } else {
                        view.showEmpty()
                    }
                }, {
            view.showError()
        })
    }

    override fun nextQuestion() {
        // There is no in-place advance; moving on means closing the screen.
        view.finish()
    }

    override fun restart() {
        // A non-null content id takes priority, so the section request runs only when contentId is
        // -1.
        if (contentId != -1) {
            requestSubjectQuestions()
        } else {
            requestSectionQuestions()
        }
    }

    override fun onPageScore(questionIndex: Int, questionCount: Int) {
        // questionIndex is 0-based. For example, index 0 of 5 shows "1/5".
        view.showIndex("${questionIndex + 1}/${questionCount}")
    }

    override fun onPageCompleted(score: Int, correctQuestionCount: Int, questionCount: Int, logs: List<QLogBean>) {
        countDownTimer?.cancel()
        // Stops the ten-second countdown sound if it is playing.
        getSoundPool().stop(countDownSoundId)
        if (contentId != -1) {
            postSubjectLogs(score, correctQuestionCount, questionCount, logs)
        } else {
            postSectionLogs(score, correctQuestionCount, questionCount, logs)
        }
    }

    override fun onPageAnswered(qid: Int, correct: Boolean) {
        // Only subject mode uploads each answer as it happens; section mode uploads everything at
        // completion.
        if (contentId == -1) return
        val list = arrayListOf<SubjectQuestionLog>()
        val questionLog = SubjectQuestionLog()
        // This looks up the question by qid and requires questions to have been loaded. If no
        // question matches, uniqueId and qid keep the defaults of SubjectQuestionLog.
        for (question in questions!!) {
            if (question.qid == qid) {
                questionLog.uniqueId = question.id
                questionLog.qid = question.qid
                break
            }
        }
        questionLog.contentId = contentId
        // A correct answer counts 100 and a wrong one 0. The log is tagged type 6, while the
        // request itself carries 4.
        questionLog.score = if (correct) 100 else 0
        questionLog.log = ""
        questionLog.type = 6
        list.add(questionLog)
        ResultRepository.instance.postSubjectQuestionLogs(
                view as ListeningAnswerActivity,
                contentId,
                4,
                Gson().toJson(list), {
            if (!logPosted) EventBus.getDefault().post(VoidNotify())
            logPosted = true
        }, {

        })
    }

    override fun onPageTime(time: Long) {}

    private fun postSubjectLogs(score: Int, correctQuestionCount: Int, questionCount: Int, logs: List<QLogBean>) {
        // Each page log becomes one entry, and every entry is kept even when no loaded question
        // has its qid. In that case uniqueId stays at its default.
        val observerObs = Observable.create<List<SubjectQuestionLog>> {
            val resultList = arrayListOf<SubjectQuestionLog>()
            for (ql in logs) {
                val log = SubjectQuestionLog()
                log.qid = ql.qid
                for (it in questions!!) {
                    if (it.qid == ql.qid) {
                        log.uniqueId = it.id
                        break
                    }
                }
                log.contentId = contentId
                log.score = if (ql.status == 1) 100 else 0
                log.log = ""
                log.type = 4
                resultList.add(log)
            }
            it.onNext(resultList)
            it.onComplete()
        }
        // On a successful upload, the result shows the score returned by the server rather than
        // the local one. On failure, it falls back to the page's own score.
        val disposable = observerObs.applyUISchedulers().subscribe({
            ResultRepository.instance.postSubjectQuestionLogs(
                    view as ListeningAnswerActivity,
                    contentId,
                    4,
                    Gson().toJson(it), {
                EventBus.getDefault().post(SubjectContentScoreUpdateNotify(contentId, it.score))
                showResult(it.score, correctQuestionCount, questionCount, false, -1)
            }, {
                view.toast("成绩保存失败")
                showResult(score, correctQuestionCount, questionCount, false, -1)
            })
        }, {
            showResult(score, correctQuestionCount, questionCount, false, -1)
        })
        // This runs right after subscribing, before the upload finishes; showResult hides the
        // loading view again.
        view.showLoading(false)
        view.addDisposable(disposable)
    }

    private fun postSectionLogs(score: Int, correctQuestionCount: Int, questionCount: Int, logs: List<QLogBean>) {
        val observerObs = Observable.create<List<SectionQuestionLog>> {
            val resultList = arrayListOf<SectionQuestionLog>()
            for (ql in logs) {
                for (it in questions!!) {
                    if (it.qid == ql.qid) {
                        // Logs whose qid matches no loaded question are dropped from the section
                        // upload.
                        val log = SectionQuestionLog(it.id, it.qid.toLong(), if (ql.status == 1) 100 else 0, "")
                        resultList.add(log)
                        break
                    }
                }
            }
            it.onNext(resultList)
            it.onComplete()
        }
        val disposable = observerObs.applyUISchedulers().subscribe({
            ResultRepository.instance.postSectionQuestionLogs(
                    view as ListeningAnswerActivity,
                    sectionId,
                    4,
                    null,
                    Gson().toJson(it), {
                EventBus.getDefault().post(SectionScoreUpdateNotify(sectionId, -1, it.sectionScore))
                // hasNext is true when sectionId sits before the last entry of sectionIds. For
                // example, with [3, 7, 9], id 7 gives index 1 < 2, which is true, and id 9 gives 2
                // < 2, which is false. An id that is absent gives -1, which is also true. A null
                // list gives false.
                showResult(score, correctQuestionCount, questionCount, sectionIds?.indexOf(sectionId)?.let {
                    it < (sectionIds?.size ?: 0) - 1
                } ?: false, this.score)
            }, {
                view.toast("成绩保存失败")
                showResult(score, correctQuestionCount, questionCount, false, this.score)
            })
        }, {
            view.toast("成绩保存失败")
            showResult(score, correctQuestionCount, questionCount, false, this.score)
        })
        view.showLoading(false)
        view.addDisposable(disposable)
    }


    /**
     * Section mode offers a retry and the next-section option; subject mode shows only the score
     * and the counts.
     */
    private fun showResult(score: Int, correctQuestionCount: Int, questionCount: Int, hasNext: Boolean, previousScore: Int) {
        view.hideLoading()
        if (sectionId != -1) {
            view.showResultAndRetry(score, correctQuestionCount, questionCount, hasNext, previousScore)
        } else {
            view.showResult(score, correctQuestionCount, questionCount)
        }
    }
}
