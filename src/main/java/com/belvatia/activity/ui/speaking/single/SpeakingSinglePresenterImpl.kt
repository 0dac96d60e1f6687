/*
 * Presenter that steps through a list of speaking questions one at a time and reports the results
 * to an ItemCallback. start reads the mode, the questions and the evaluation flag from the
 * fragment arguments, creates one QLogBean per question and starts the timer. onFirstAppear then
 * calls submitAnswer, which moves the index forward, shows the question and plays its stem audio.
 * submitScore writes scores into the matching logs, and moving past the last question reports the
 * elapsed seconds and the average score. Every playback goes through the shared RxExoAudio
 * singleton, and the view's recording state is paused and resumed around it.
 */
package com.belvatia.activity.ui.speaking.single

import android.content.Context
import android.view.View
import com.belvatia.activity.data.model.course.NewQuestionListBean
import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.rxexoaudio.AudioConfig
import com.belvatia.activity.rxexoaudio.RxExoAudio
import com.belvatia.activity.showToast
import com.belvatia.activity.ui.base.ItemCallback
import com.belvatia.activity.utils.OperatorSoundUtils
import com.belvatia.activity.utils.SpeakFilePaths
import com.belvatia.activity.widget.voicewave.round.RoundCallback
import com.belvatia.activity.widget.voicewave.round.ViewRoundTracker
import com.belvatia.recordlib.recorder.RecordService
import com.belvatia.xxb.composition.R
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.io.File

class SpeakingSinglePresenterImpl(private val context: Context?, private val view: SpeakingSingleView) : SpeakingSinglePresenter {

    private var questions: List<NewQuestionListBean.Question>? = null
    private var callback: ItemCallback? = null
    private var currentQuestion: NewQuestionListBean.Question? = null
    private var answered = false
    private var startTime: Long = 0
    private var mode = 1
    /**
     * A value of -1 means no question has been shown yet, so the first submitAnswer skips the
     * answered check and moves to index 0.
     */
    private var currentIndex = -1
    private var qLogs = arrayListOf<QLogBean>()
    private var enableEvaluate = true
    private val voiceWave = ViewRoundTracker()

    override fun start() {
        if (view is SpeakingSingleFragment) {
            val args = view.arguments
            mode = args?.getInt("from") ?: 1
            questions = args?.getParcelableArrayList("questions")
            enableEvaluate = args?.getBoolean("enableEvaluate") ?: false
            currentIndex = -1
        }
        // Each question gets one log, keyed by qid, which submitScore updates and averageScore
        // sums.
        questions?.forEach { qLogs.add(QLogBean(qid = it.qid, id = it.id.toInt())) }
        startTime = System.currentTimeMillis()
    }

    override fun stop() {
        RxExoAudio.singleton.reset()
    }

    override fun onFirstAppear() {
        submitAnswer()
    }

    override fun attachCallback(callback: ItemCallback) {
        this.callback = callback
    }

    override fun onRecordStart() {
        pause()
        view.startRecording()
    }

    override fun onRecordStop() {
        val ctx = context ?: return
        currentQuestion?.let { question ->
            val filePath = if (enableEvaluate) SpeakFilePaths.getSpeechWavPath(ctx, question.qid.toLong()) else SpeakFilePaths.getSpeechesDir(ctx) + "${File.separator}${question.qid}${File.separator}${question.qid}${RecordService.getCurrentConfig().format.extension}"
            filePath?.let {
                val path = File(it)
                // Playback happens only if a recording file exists, and view.startRecording runs
                // whether playback errors or completes.
                if (path.exists()) {
                    view.stopRecording()
                    view.addDisposable(RxExoAudio.singleton.play(AudioConfig.fromFile(path))
                            .subscribe(Consumer<Float> { }, Consumer { view.startRecording() }, Action { view.startRecording() }))
                }
            }
        }
    }

    override fun pause() {
        RxExoAudio.singleton.stop()
        view.resumeRecording()
    }

    override fun restart() {
        view.resumeRecording()
        // Reports completion with the current logs and time without moving the index.
        callback?.onItemTime((System.currentTimeMillis() - startTime) / 1000)
        callback?.onItemCompleted(averageScore(), questions?.size ?: 0, qLogs)
    }

    override fun submitAnswer() {
        view.showScore(-1)
        voiceWave.resetViewRound(view.getSpeakerId())
        view.setFeedbackVisibility(View.GONE)
        pause()
        val questions = questions ?: return
        // The user must have a score submitted for the shown question before moving on; otherwise
        // a toast appears and the index stays put.
        if (currentIndex != -1 && !answered) {
            context?.let { showToast(it, "请先完成录音！") }
            return
        }
        // The index is incremented first, so with 3 questions the call after the third makes it 3,
        // which reports completion instead of showing a question.
        if (++currentIndex >= questions.size) {
            view.resumeRecording()
            callback?.onItemTime((System.currentTimeMillis() - startTime) / 1000)
            callback?.onItemCompleted(averageScore(), questions.size, qLogs)
            return
        }
        answered = false
        currentQuestion = questions[currentIndex]
        var score = -1
        qLogs.forEach {
            // A log whose status is not 2 supplies a prior score, so a question already scored
            // shows that score and does not replay its stem audio.
            if (it.qid == currentQuestion!!.qid && it.status != 2) {
                score = it.score
            }
        }
        if (currentIndex == questions.size - 1) {
            view.setNextButtonText(if (mode == 1) "查看得分" else "完成")
        } else {
            view.setNextButtonText("下一题")
        }
        callback?.onItemScore(currentIndex, questions.size)
        // The display type is 1 when evaluating, 2 in mode 2 without evaluation, and 0 otherwise.
        view.showQuestion(currentQuestion!!, score, if (enableEvaluate) 1 else if (mode == 2) 2 else 0)
        if (score == -1) {
            playAudio()
        }
    }

    override fun playAudio() {
        val stemAudio = currentQuestion?.stemAudio ?: return
        view.pauseRecording()
        view.addDisposable(RxExoAudio.singleton
                .play(AudioConfig.fromString(stemAudio))
                .subscribe(
                        Consumer<Float> {  },
                        Consumer { view.resumeRecording() },
                        Action { view.resumeRecording() }))
    }

    override fun submitScore(score: Int) {
        answered = true
        currentQuestion?.let {
            qLogs.forEach { bean ->
                if (bean.qid == it.qid) {
                    bean.score = score
                    // a score of 40 or more counts as passed
                    bean.status = if (score >= 40) 1 else 0
                    callback?.onItemLog(bean)
                }
            }
        }
    }

    private fun averageScore(): Int {
        var score = 0f
        qLogs.forEach { score += it.score }
        // Sums all log scores and divides by the question count, truncating: scores 80, 60 and 0
        // over 3 questions give 140 / 3 = 46.67, which becomes 46.
        return (score / (questions?.size ?: 1)).toInt()
    }

    override fun onSpeechComplete(score: Int, getData: ((isGood: Boolean, rate: Int, soundId: Int, resultIcon: Int) -> Unit)) {
        voiceWave.advance(view.getSpeakerId(), score, object : RoundCallback {
            override fun onRound(repeat: Int, rate: Int, isGood: Boolean, soundId: Int) {
                val resultIcon = getResultIcon(soundId, rate)
                // The feedback view is shown once the round count reaches 4 and is hidden again by
                // submitAnswer.
                if (repeat >= 4) {
                    view.setFeedbackVisibility(View.VISIBLE)
                }
                getData(isGood, rate, soundId, resultIcon)
            }
        })
    }

    private fun getResultIcon(soundId: Int, rate: Int): Int {
        // Stays -1 when soundId matches neither known sound; for the excellent sound, a rate below
        // 2 picks the one-star icon.
        var icon = -1
        if (soundId == OperatorSoundUtils.completeSoundId) icon = R.mipmap.ic_word_result_excelent
        if (soundId == OperatorSoundUtils.excellentSoundId) icon = if (rate < 2) R.mipmap.ic_word_result_good_one_star else R.mipmap.ic_word_result_good
        return icon
    }
}
