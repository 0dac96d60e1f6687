/*
 * Runs the speak-along word drill. start fills wordList from the fragment's arguments. Each
 * loadNextWord then picks a random remaining word, shows it, plays its reference audio through the
 * shared RxExoAudio player and starts the view's wave. The view reports each recorder score to
 * onRecordScored, which turns the score and attemptCount into a level, plays a feedback sound and
 * tells the view whether the next button may be enabled. When wordList runs empty, groupListener
 * is told that the words are exhausted.
 */
package com.belvatia.activity.ui.word.wordstudytool.speak

import android.content.Context
import com.belvatia.activity.config.ConfigStore
import com.belvatia.activity.data.model.course.WordStudyToolBean
import com.belvatia.activity.rxexoaudio.AudioConfig
import com.belvatia.activity.rxexoaudio.RxExoAudio
import com.belvatia.activity.ui.word.wordstudytool.listener.IWordStudyToolGroupListener
import com.belvatia.activity.utils.OperatorSoundUtils
import com.belvatia.activity.utils.SpeakFilePaths
import com.belvatia.activity.widget.voicewave.util.AnalyticsInitializer
import com.belvatia.recordlib.recorder.RecordService
import com.belvatia.xxb.composition.R
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.io.File
import kotlin.random.Random

/**
 * 单词学习 - 跟读
 */
class SpeakPresenterImpl(private val context: Context?, private val view: SpeakView) :
    SpeakPresenter {

    /**
     * Words not yet shown. loadNextWord removes each word it picks, so a word appears at most once
     * per list.
     */
    private var wordList: MutableList<WordStudyToolBean.WordInfo> = mutableListOf()
    private var currentWord: WordStudyToolBean.WordInfo? = null
    /**
     * Number of scored recordings for currentWord. It is reset to 0 on every loadNextWord and
     * feeds both the level rule and the pass rule.
     */
    private var attemptCount: Int = 0
    /**
     * Read once at construction. It selects the path where playRecording looks for the user's
     * recording.
     */
    private val cachedAudioEnabled = ConfigStore.speakWordsEvaluate

    private var groupListener: IWordStudyToolGroupListener? = null

    override fun nextWord() {
        loadNextWord()
    }

    override fun playRecording() {
        // Does nothing without a context or a current word.
        context?.let { context ->
            currentWord?.let { word ->
                val path = if (cachedAudioEnabled) {
                    SpeakFilePaths.getWordWavPath(context, word.qid.toLong())
                } else {
                    // For example, qid 12 gives <wordsDir>/12/12 followed by the extension of the
                    // current recorder format.
                    val format = RecordService.getCurrentConfig().format
                    "${SpeakFilePaths.getWordsDir(context)}${File.separator}${word.qid}${File.separator}${word.qid}${format.extension}"
                }
                // takeIf turns a missing file into null, so nothing plays and the view state is
                // left unchanged.
                path?.let {
                    it.run {
                        File(this).takeIf { file -> file.exists() }
                    }
                }
                    ?.also {
                        view.onRecordPlayStart()
                        view.addDisposable(RxExoAudio.singleton.play(AudioConfig.fromFile(it))
                            .subscribe(PlayRecordConsumer, Consumer {
                                view.onPlaybackEnd()
                            }, Action {
                                view.onPlaybackEnd()
                            }))
                    }
            }
        }
    }

    /**
     * Progress values emitted by play are ignored; only termination matters.
     */
    private object PlayRecordConsumer : Consumer<Float> {
        override fun accept(t: Float) {
        }
    }

    override fun release() {
        // Resets the singleton shared by every caller; the fragment calls this from onDestroy.
        RxExoAudio.singleton.reset()
    }

    override fun finishRecording() {
        // Stops whatever the shared player is playing, not only the recording.
        RxExoAudio.singleton.stop()
        view.onPlaybackEnd()
    }

    override fun playAudio() {
        // Stops any current clip first so two clips never overlap on the shared player.
        if(RxExoAudio.singleton.isPlaying()) {
            stopAudio()
        }
        currentWord?.let { word ->
            val path = if(word.phoneticUKAudio.isNullOrEmpty()) {
                if(word.phoneticUSAudio.isNullOrEmpty()) "" else word.phoneticUSAudio
            } else {
                word.phoneticUKAudio
            }
            path?.let { url ->
                view.addDisposable(RxExoAudio.singleton.play(AudioConfig.fromString(url))
                    .subscribe(PlayAudioConsumer, Consumer {
                        // Error or completion stops the view's wave, which loadNextWord started.
                        view.stopWave()
                    }, Action {
                        view.stopWave()
                    }))
            }
        }
    }

    private object PlayAudioConsumer : Consumer<Float> {
        override fun accept(t: Float) {
        }
    }

    override fun stopAudio() {
        RxExoAudio.singleton.stop()
        view.stopWave()
    }

    private object ExcellentSoundConsumer : Consumer<Float> {
        override fun accept(t: Float?) {
        }
    }

    override fun onRecordScored(score: Int) {
        // Incremented before the level is computed, so the first scored attempt counts as 1.
        ++attemptCount
        //80分及以上为3级，60~79为2级，40~59为1级，40分以下为0级；跟读超过两次后至少为1级
        val level = when {
            score >= 80 -> 3
            score in 60..79 -> 2
            score in 40..59 || attemptCount > 2 -> 1
            else -> 0
        }
        // The sound plays before the view update. For level 3, the end of that sound also advances
        // to the next word.
        playScoreSound(score, level)

        if(level > 2) {
            view.showScore(level, true)
        } else {
            //第一次跟读需60分及以上，第二次需40分及以上，之后均可进入下一题
            view.showScore(level, if(attemptCount == 1) score >= 60 else !(attemptCount == 2 && score < 40))
        }
    }

    /** 播放评分音效 */
    private fun playScoreSound(score: Int, level: Int) {
        // Level 3 plays the raw excellent clip. When it finishes or fails, the next word loads
        // automatically, with no press of the next button.
        if (level > 2) {
            view.addDisposable(RxExoAudio.singleton.play(AudioConfig.fromRawRes(R.raw.excellent))
                .subscribe(ExcellentSoundConsumer, Consumer {
                    loadNextWord()
                }, Action {
                    loadNextWord()
                }))
            return
        }
        // Branches are tried in order, so a score of exactly 40 matches the first range. Example:
        // 50 on attempt 1 gives continuousRightSoundId, and 50 on attempt 2 gives
        // excellentSoundId.
        val soundId = when {
            score in 0..40 -> if (attemptCount <= 2) {
                OperatorSoundUtils.continuousRightSoundId
            } else {
                OperatorSoundUtils.excellentSoundId
            }
            score in 40..59 -> if (attemptCount > 1) {
                OperatorSoundUtils.excellentSoundId
            } else {
                OperatorSoundUtils.continuousRightSoundId
            }
            score in 60..79 -> OperatorSoundUtils.excellentSoundId
            score in 80..100 -> OperatorSoundUtils.completeSoundId
            else -> OperatorSoundUtils.continuousRightSoundId
        }
        OperatorSoundUtils.instance.playSound(soundId)
    }

    override fun start() {
        (view as? WordStudySpeckFragment)?.apply {
            arguments?.let {
                wordList = it.getParcelableArrayList("words") ?: mutableListOf()
                groupListener = it.getParcelable("listener")
            }
            loadNextWord()
        }
        context?.let {
            // Warns through a toast if the initializer is not ready; words still load.
            if(!AnalyticsInitializer.isInitialized()) {
                view.toast("语音初始化失败，请打开应用重试")
            }
        }
    }

    private fun loadNextWord() {
        // Reset before the empty check, so a finished list also leaves the counter at 0.
        attemptCount = 0
        // With no words left, control passes to groupListener and currentWord keeps the last word
        // shown.
        if(wordList.size == 0) {
            groupListener?.onWordsExhausted()
            return
        }
        // With 3 words left, index is 0, 1 or 2.
        val index = Random.nextInt(wordList.size)
        currentWord = wordList[index]
        // Order: clear the view, show the word, play the reference audio, then start the wave.
        currentWord?.apply {
            view.reset()
            view.showWord(this)
            playAudio()
            view.startWave()
        }
        // Removed only after display, so the list shrinks by exactly one per shown word.
        wordList.removeAt(index)
    }

}
