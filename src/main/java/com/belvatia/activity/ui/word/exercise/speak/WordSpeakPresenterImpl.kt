/*
 * Runs one word-pronunciation exercise. start reads the question, the last-question flag and the
 * source type from the fragment arguments, and uses the source type to choose the ConfigStore flag
 * that sets the recording path and display mode. resume then clears the attempt state and shows
 * the question, so start must come first, because nothing is shown while question is null. Each
 * attempt goes through evaluateSpeech, which uses answerCount to turn a score into pass, stars,
 * sound and icon, while showScore and onNextClick gate navigation on the stored score. All
 * playback uses the shared RxExoAudio singleton, and each subscription is handed to the view.
 */
package com.belvatia.activity.ui.word.exercise.speak

import android.content.Context
import android.view.View
import com.belvatia.activity.config.ConfigStore
import com.belvatia.activity.data.model.course.CourseWordBean
import com.belvatia.activity.rxexoaudio.AudioConfig
import com.belvatia.activity.rxexoaudio.RxExoAudio
import com.belvatia.activity.ui.base.ResultListener
import com.belvatia.activity.utils.OperatorSoundUtils
import com.belvatia.activity.utils.SpeakFilePaths
import com.belvatia.recordlib.recorder.RecordService
import com.belvatia.xxb.composition.R
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.io.File

class WordSpeakPresenterImpl(private val context: Context?, private val view: WordSpeakView) : SpeakExercisePresenter {

    /**
     * Stays null until start reads it, and each method skips its work while it is null.
     */
    private var question: CourseWordBean.Question? = null

    private var isLast = false

    /**
     * Counts the attempts evaluated since the last reset and selects the pass threshold and sound
     * table.
     */
    private var answerCount = 0

    /**
     * Holds -1 when no score has been stored since the reset, which keeps onNextClick from
     * enabling navigation.
     */
    private var score = -1

    private var useCompletedAudio = true

    /**
     * Values 1, 2 and 3 pick a ConfigStore flag, and any other value leaves useCompletedAudio
     * true.
     */
    private var sourceType = 1

    override fun setExerciseCallback(callback: ResultListener) {

    }

    override fun resume() {
        resetQuestion()
    }

    override fun start() {
        // The arguments are read only when the view is a WordSpeakFragment, and otherwise the
        // defaults stay.
        if (view is WordSpeakFragment) {
            question = view.arguments?.getParcelable("question")
            isLast = view.arguments?.getBoolean("last", false) ?: false
            sourceType = view.arguments?.getInt("from", 1) ?: 1
        }
        useCompletedAudio = when (sourceType) {
            1 -> ConfigStore.speakWordsEvaluate
            2 -> ConfigStore.speakCourseEvaluate
            3 -> ConfigStore.speakSubjectEvaluate
            else -> true
        }
    }

    override fun stop() {
        RxExoAudio.singleton.reset()
    }

    override fun pause() {
        RxExoAudio.singleton.stop()
        view.replayRecording()
    }

    /**
     * Plays back the saved recording with recording paused, then restarts recording when playback
     * ends or fails; it does nothing if context or question is null or the file is absent.
     */
    override fun retryRecord() {
        if (context == null) return
        question?.let {
            val path = if (useCompletedAudio) {
                SpeakFilePaths.getWordWavPath(context, it.word.qid.toLong())
            } else {
                // For qid 12 the path is the words dir, then 12, then 12 with the current recorder
                // format's extension.
                val dir = SpeakFilePaths.getWordsDir(context)
                "$dir${File.separator}${it.word.qid}${File.separator}${it.word.qid}" + RecordService.getCurrentConfig().format.extension
            }
            if (path == null) return
            val file = File(path)
            if (file.exists()) {
                view.stopRecording()
                val disposable = RxExoAudio.singleton
                    .play(AudioConfig.fromFile(file))
                    .subscribe(RecordNoOpConsumer, object : Consumer<Throwable> {
                        override fun accept(e: Throwable) {
                            view.startRecording()
                        }
                    }, object : Action {
                        override fun run() {
                            view.startRecording()
                        }
                    })
                view.addDisposable(disposable)
            }
        }
    }

    override fun endSpeech() {
        RxExoAudio.singleton.stop()
        view.startRecording()
    }

    /**
     * Example: a score of 65 on the first attempt gives 2 stars, excellentSoundId, the good icon
     * and a pass; a score of 30 on the third attempt is raised to 1 star and still passes.
     */
    override fun evaluateSpeech(score: Int, getData: (pass: Boolean, starCount: Int, soundLevel: Int, resultIcon: Int) -> Unit) {
        var starCount = getStarCount(score)
        // From the third attempt on (answerCount ≥ 2), at least one star is given.
        if (answerCount > 1 && starCount < 1) starCount = 1
        val soundLevel = getSoundLevel(starCount)
        val resultIcon = getResultIcon(starCount, soundLevel)
        // To pass, the first attempt needs 60 and the second needs 40, and later attempts always
        // pass.
        val isPass = when (answerCount) {
            0 -> score >= 60
            1 -> score >= 40
            else -> true
        }
        // Feedback appears from the fourth evaluated attempt, and the increment follows so the
        // current values use the earlier count.
        if (answerCount >= 3) view.setFeedbackVisibility(View.VISIBLE)
        answerCount++
        getData(isPass, starCount, soundLevel, resultIcon)
    }

    /**
     * starCount is always 0..3, so each index is in range, and later attempts get more generous
     * sounds for low star counts.
     */
    private fun getSoundLevel(starCount: Int): Int {
        return when (answerCount) {
            0 -> {
                val soundArr = arrayOf(
                    OperatorSoundUtils.continuousRightSoundId,
                    OperatorSoundUtils.continuousRightSoundId,
                    OperatorSoundUtils.excellentSoundId,
                    OperatorSoundUtils.completeSoundId
                )
                soundArr[starCount]
            }
            1 -> {
                val soundArr = arrayOf(
                    OperatorSoundUtils.continuousRightSoundId,
                    OperatorSoundUtils.excellentSoundId,
                    OperatorSoundUtils.excellentSoundId,
                    OperatorSoundUtils.completeSoundId
                )
                soundArr[starCount]
            }
            2 -> {
                val soundArr = arrayOf(
                    OperatorSoundUtils.excellentSoundId,
                    OperatorSoundUtils.excellentSoundId,
                    OperatorSoundUtils.excellentSoundId,
                    OperatorSoundUtils.completeSoundId
                )
                soundArr[starCount]
            }
            else -> {
                val soundArr = arrayOf(
                    OperatorSoundUtils.excellentSoundId,
                    OperatorSoundUtils.excellentSoundId,
                    OperatorSoundUtils.excellentSoundId,
                    OperatorSoundUtils.completeSoundId
                )
                soundArr[starCount]
            }
        }
    }

    private fun getResultIcon(starCount: Int, soundLevel: Int): Int {
        // The icon is -1 when the sound is neither complete nor excellent.
        var result = if (soundLevel == OperatorSoundUtils.completeSoundId) R.mipmap.ic_word_result_excelent else -1
        if (soundLevel == OperatorSoundUtils.excellentSoundId) {
            result = if (starCount >= 2) {
                R.mipmap.ic_word_result_good
            } else {
                R.mipmap.ic_word_result_good_one_star
            }
        }
        return result
    }

    /**
     * Scores below 40, negatives included, give 0 stars, and scores above 100 give 3.
     */
    private fun getStarCount(score: Int): Int {
        return when {
            score >= 80 -> 3
            score in 60..79 -> 2
            score in 40..59 -> 1
            else -> 0
        }
    }

    /**
     * Plays the US pronunciation, with recording reset first and replayed when playback ends or
     * fails, and does nothing when there is no audio.
     */
    override fun playAudio() {
        question?.word?.phoneticUSAudio?.let {
            view.resetRecording()
            val disposable = RxExoAudio.singleton
                .play(AudioConfig.fromString(it))
                .subscribe(PlayAudioNoOpConsumer, object : Consumer<Throwable> {
                    override fun accept(e: Throwable) {
                        view.replayRecording()
                    }
                }, object : Action {
                    override fun run() {
                        view.replayRecording()
                    }
                })
            view.addDisposable(disposable)
        }
    }

    fun resetQuestion() {
        // The wave level is cleared only if an attempt was made.
        if (answerCount != 0) view.showWaveLevel(-1)
        answerCount = 0
        view.setFeedbackVisibility(View.GONE)
        pause()
        question?.let {
            score = -1
            view.showQuestion(it.word, -1,
                when {
                    useCompletedAudio -> 1
                    sourceType == 2 -> 2
                    else -> 0
                }
            )
            view.setNextText(if (isLast) "完成" else "下一题")
        }
    }

    override fun onNextClick() {
        view.setNavigationEnabled(score >= 40)
    }

    override fun showScore(score: Int) {
        this.score = score
    }


    private object RecordNoOpConsumer : Consumer<Float> {
        override fun accept(v: Float) {

        }
    }

    private object PlayAudioNoOpConsumer : Consumer<Float> {
        override fun accept(v: Float) {

        }
    }
}
