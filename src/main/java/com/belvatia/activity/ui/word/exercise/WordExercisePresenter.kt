/*
 * Runs a timed word exercise for a screen. start reads contentId, unitId and the word list from
 * the hosting activity's intent, then starts a countdown whose length is the first word's time
 * multiplied by the word count. Each tick shows the time left as m:ss, and at ten seconds left a
 * sound plays through a lazily built single-stream SoundPool. submitLogs stops the timer and
 * uploads the score for the first word: as a subject log when contentId is set, otherwise as a
 * section log when unitId is set. It then posts an EventBus notice and closes the view, and stop
 * releases the timer and sound pool.
 */
package com.belvatia.activity.ui.word.exercise

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import com.google.gson.Gson
import com.belvatia.activity.isNullOrEmpty
import com.belvatia.activity.data.model.course.CourseWordBean
import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.data.model.tools.SectionQuestionLog
import com.belvatia.activity.data.model.tools.SubjectQuestionLog
import com.belvatia.activity.http.repository.ResultRepository
import com.belvatia.activity.notify.SubjectContentScoreUpdateNotify
import com.belvatia.activity.notify.VoidNotify
import com.belvatia.activity.notify.WordUnitNotifyBean
import com.belvatia.activity.utils.IntervalTimer
import com.belvatia.activity.utils.Logger
import com.belvatia.xxb.composition.R
import org.greenrobot.eventbus.EventBus

class WordExercisePresenter(private val context: Context?, private val view: WordExerciseView): WordExerciseContractPresenter {

    /**
     * A value of -1 means no content id was passed; submitLogs then falls back to the section
     * upload path.
     */
    private var contentId = -1
    /**
     * A value of -1 makes startCountDown show an invalid unit instead of starting the timer.
     */
    private var unitId = -1L
    private var words: List<CourseWordBean.Word> = listOf()
    private var totalSeconds: Int = 120
    private var countDownTimer: IntervalTimer? = null
    /**
     * This is the sample id returned by SoundPool.load; it stays -1 until the sound is first
     * loaded and is used to stop the stream.
     */
    private var soundID = -1
    private var soundPool: SoundPool? = null
    /**
     * This is set after the first successful learn-here upload, and postLearnHereLog returns early
     * once it is true.
     */
    private var submitted = false

    /**
     * For example, 3 words with time 20 give 60 seconds, so the timer runs 60000 ms and ticks
     * every 1000 ms. The old timer is cancelled first so that a repeated start does not leave two
     * timers running.
     */
    private fun startCountDown() {
        if (unitId != -1L) {
            totalSeconds = if (words.isNotEmpty()) words[0].time * words.size else 120
            countDownTimer?.cancel()
            countDownTimer = object : IntervalTimer(totalSeconds * 1000L, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // For example, 75000 ms gives 75 s, which shows as "1:15", and 9000 ms shows
                    // as "0:09".
                    val secondsUntilFinished = millisUntilFinished / 1000
                    val minutes = secondsUntilFinished / 60
                    val seconds = secondsUntilFinished % 60
                    val secondsText = when {
                        seconds <= 0 -> "00"
                        seconds < 10 -> "0$seconds"
                        else -> "$seconds"
                    }
                    view.setCountDownText("${if (minutes <= 0) 0 else minutes}:$secondsText")
                    // Ten seconds left: load and play the count-down sound
                    if (minutes == 0L && seconds == 10L) {
                        loadCountDownSound()
                    }
                }

                override fun onFinish() {
                    view.onCountDownFinished()
                }
            }
            countDownTimer?.start()
        }else {
            view.showInvalidUnit()
        }
    }

    /**
     * The pool is created on first use and then reused. Below API 21 it uses the legacy
     * constructor; otherwise it uses the builder, with one stream on the music stream type in both
     * cases.
     */
    private fun ensureSoundPool(): SoundPool {
        if (soundPool == null) {
            soundPool = if (Build.VERSION.SDK_INT < 21) {
                SoundPool(1, AudioManager.STREAM_MUSIC, 5)
            }else {
                SoundPool.Builder()
                        .setMaxStreams(1)
                        .setAudioAttributes(AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_MUSIC).build())
                        .build()
            }
        }
        return soundPool!!
    }

    /**
     * Loading is asynchronous, so playback happens in the load-complete callback. It only plays
     * when the finished sample is this sound and the status is 0, which means success.
     */
    private fun loadCountDownSound() {
        soundID = ensureSoundPool().load(context, R.raw.dictation_count_down, 1)
        ensureSoundPool().setOnLoadCompleteListener() { _, sampleId, status ->
            if (sampleId == soundID && status == 0) {
                ensureSoundPool().play(soundID, 1f, 1f, 0, 0, 1f)
            }
        }
    }

    /**
     * For request code 111, an OK result with a "words" list shows those words, and a cancelled
     * result closes the screen; any other result is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 111) {
            if (resultCode == Activity.RESULT_OK) {
                data?.getParcelableArrayListExtra<CourseWordBean.Word>("words")?.let {
                    view.showWords(it, unitId, contentId)
                }
            }else if (resultCode == Activity.RESULT_CANCELED) {
                view.finish()
            }
        }
    }

    override fun pause() {
        countDownTimer?.pause()
        ensureSoundPool().autoPause()
    }

    override fun resume() {
        countDownTimer?.resume()
        ensureSoundPool().autoResume()
    }

    override fun start() {
        // Extras are read only when the view is a WordExerciseActivity. Otherwise the defaults
        // stay, so unitId remains -1 and startCountDown shows an invalid unit.
        val activity = view as? WordExerciseActivity
        if (activity != null) {
            contentId = activity.intent?.getIntExtra("contentId", -1) ?: -1
            activity.intent?.getIntExtra("totalWords", 0)
            unitId = activity.intent?.getLongExtra("unitId", -1) ?: -1
            words = activity.intent?.getParcelableArrayListExtra("words") ?: mutableListOf()
        }
        startCountDown()
    }

    /**
     * The load listener is removed before stopping the stream and releasing the pool, so a load
     * that is still pending cannot start playback.
     */
    override fun stop() {
        countDownTimer?.cancel()
        ensureSoundPool().setOnLoadCompleteListener(null)
        ensureSoundPool().stop(soundID)
        ensureSoundPool().release()
    }

    /**
     * A single log is built for the word whose id matches qId, with score 0 and type 3. If no word
     * matches, uniqueId and qid are left unset. Failures are only logged, so a later call can try
     * again.
     */
    private fun postLearnHereLog(qId: Long, flag: Boolean) {
        if (submitted) return
        if (contentId == -1) {
            return
        }
        val subjects = mutableListOf<SubjectQuestionLog>()
        SubjectQuestionLog().let {
            for (word in words) {
                if (word.id.toLong() == qId) {
                    it.uniqueId = word.id.toLong()
                    it.qid = word.qid
                    break
                }
            }
            it.contentId = contentId
            it.score = 0
            it.log = ""
            it.type = 3
            subjects.add(it)
        }
        ResultRepository.instance.postSubjectQuestionLogs(view as WordExerciseActivity, contentId, 3, Gson().toJson(subjects),
                {
                    if (!submitted) {
                        EventBus.getDefault().post(VoidNotify())
                    }
                    submitted = true
                }) {
            Logger.logError(it.msg)
        }
    }

    override fun onLearnHere(qId: Long, flag: Boolean) {
        postLearnHereLog(qId, flag)
    }

    /**
     * Only the first word is reported. The last log whose qid matches that word supplies qid and
     * text; without a match, qid is 0 and log is null.
     */
    private fun postSubjectLogs(score: Int, logs: List<QLogBean>) {
        if (isNullOrEmpty(words) || logs.isEmpty()) {
            view.finish()
            return
        }
        val log = logs.findLast { it.qid == words[0].qid }
        val subjects: MutableList<SubjectQuestionLog> = mutableListOf(SubjectQuestionLog().also {
            it.qid = log?.qid ?: 0
            it.uniqueId = words[0].id.toLong()
            it.contentId = contentId
            it.score = score
            it.type = 3
            it.log = log?.toString()
        })
        ResultRepository.instance.postSubjectQuestionLogs(view as WordExerciseActivity, contentId, 3, Gson().toJson(subjects), {
            // The notice carries the score only when it is 100, and -1 otherwise. The view closes
            // whether the upload succeeds or fails.
            EventBus.getDefault().post(SubjectContentScoreUpdateNotify(contentId, if (it.score != 100) -1 else it.score, it.subTitle))
            view.finish()
        }, {
            view.toast("成绩保存失败")
            view.finish()
        })
    }

    override fun loadWords() {
        view.showWords(words, unitId, contentId)
    }

    override fun submitLogs(score: Int, logs: List<QLogBean>) {
        // The timer and sound are stopped before uploading, so the countdown no longer runs while
        // the request is pending.
        countDownTimer?.cancel()
        ensureSoundPool().stop(soundID)
        // A set contentId takes priority over unitId; when neither is set, the screen closes
        // without uploading.
        when {
            contentId != -1 -> postSubjectLogs(score, logs)
            unitId != -1L -> postSectionLogs(score, logs)
            else -> view.finish()
        }
    }

    /**
     * The first-word log is chosen the same way as for subject logs; without a match, qid defaults
     * to 0 and the log text to "". Loading is hidden on both outcomes before the screen closes,
     * and on success the unit's section score is broadcast.
     */
    private fun postSectionLogs(score: Int, logs: List<QLogBean>) {
        if (isNullOrEmpty(words) || logs.isEmpty()) {
            view.finish()
            return
        }
        val qIndex = words[0].id.toLong()
        val qid = logs.findLast { it.qid == words[0].qid }?.qid?.toLong() ?: 0L
        val log = logs.findLast { it.qid == words[0].qid }?.toString() ?: ""
        val ids = mutableListOf<SectionQuestionLog>().apply {
            add(SectionQuestionLog(qIndex, qid, score, log))
        }
        view.showLoading(false)
        ResultRepository.instance.postSectionQuestionLogs(view as WordExerciseActivity, unitId.toInt(),
                3, null, Gson().toJson(ids), {
            view.hideLoading()
            EventBus.getDefault().post(WordUnitNotifyBean(unitId, it.sectionScore))
            view.finish()
        }, {
            view.hideLoading()
            view.toast("学习记录上传失败")
            view.finish()
        })
    }
}
