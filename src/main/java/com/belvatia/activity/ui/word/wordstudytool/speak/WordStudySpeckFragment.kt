/*
 * Hosts the speak-along screen: a SpeakRecorder widget and a next button. onViewCreated creates
 * SpeakPresenterImpl, starts it and requests recording permissions. The presenter calls back
 * through SpeakView to show words, scores and recorder states. The recorder callback set in
 * showWord forwards prepare, start, stop, timeout and result events to the presenter. The selected
 * state of next_tv acts as the gate: showScore sets it, and the click handler refuses to advance
 * while it is false.
 */
package com.belvatia.activity.ui.word.wordstudytool.speak

import android.Manifest
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import com.belvatia.activity.AppLike
import com.belvatia.activity.config.ConfigStore
import com.belvatia.activity.data.model.course.WordStudyToolBean
import com.belvatia.activity.extensions.requestPermissionsInActivity
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.base.BaseFragment
import com.belvatia.activity.ui.word.wordstudytool.listener.IWordStudyToolGroupListener
import com.belvatia.activity.widget.voicewave.SpeakRecorder
import com.belvatia.activity.widget.voicewave.util.RecordResult
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.fragment_word_study_tools_speak.*

/**
 * 单词学习 - 跟读
 */
class WordStudySpeckFragment: BaseFragment(), SpeakView {

    // Stores the list under "words" and the listener under "listener", the keys
    // SpeakPresenterImpl.start reads back.
    companion object Factory {
        fun newInstance(data: ArrayList<WordStudyToolBean.WordInfo>, listener: IWordStudyToolGroupListener) =
                WordStudySpeckFragment().apply {
                    val bundle = Bundle()
                    bundle.putParcelableArrayList("words", data)
                    bundle.putParcelable("listener", listener)
                    arguments = bundle
                }
    }

    private var presenter: SpeakPresenter? = null
    // Read once. true gives evaluate mode 1, otherwise mode 2.
    private val strictEvaluate = ConfigStore.speakCourseEvaluate

    override fun provideLayout(): Int = R.layout.fragment_word_study_tools_speak

    @SuppressLint("SetTextI18n")
    override fun showWord(data: WordStudyToolBean.WordInfo) {
        // Locks the next button until a passing score arrives.
        next_tv.isSelected = false
        speak_title_tv.text = data.word
        // UK phonetic in brackets, else the US phonetic, else blank.
        speak_pho_tv.text = if(data.phoneticUK.isNullOrEmpty()) {
            if(data.phoneticUS.isNullOrEmpty()) {
                ""
            } else {
                "[${data.phoneticUS}]"
            }
        } else {
            "[${data.phoneticUK}]"
        }
        // Uses only the first meaning, so meaningList needs at least one entry. The part of speech
        // is prefixed with no separator.
        speak_tran_tv.text = if(data.meaningList[0].partOfSpeech.isNullOrEmpty()) data.meaningList[0].meaning else data.meaningList[0].partOfSpeech + data.meaningList[0].meaning

        // Uses the word's qid as the record id and the word text as the content to evaluate.
        // setScore(0) clears the previous word's score.
        context?.let {
            word_study_speaker.apply {
                setRecordType(2)
                setRecordId(data.qid.toLong())
                setEvaluateMode(if (strictEvaluate) 1 else 2)
                setContent("en_us", "read_sentence", data.word)
                setScore(0)
            }
        }
        // A new callback replaces the previous one for every word shown.
        word_study_speaker.callback = (object : SpeakRecorder.RecordCallback {
            override fun onRecordingChanged(recording: Boolean) {}

            override fun onPrepare() {
                // Plays back the user's own recording.
                presenter?.playRecording()
            }

            override fun onRecordStop() {
                presenter?.finishRecording()
            }

            override fun onRecordStart() {
                presenter?.stopAudio()
            }

            // Always returns false, so it never blocks. It first re-requests permissions and stops
            // all playback.
            override fun shouldIntercept(): Boolean {
                requestPermission()
                presenter?.stopAudio()
                presenter?.finishRecording()
                return false
            }

            override fun onResult(result: RecordResult) {
                // The score feeds the presenter's level and pass rules.
                presenter?.onRecordScored(result.score)
            }

            override fun onRecordTimeout() {
                // After a timeout, the reference pronunciation replays.
                presenter?.playAudio()
            }
        })
    }

    override fun showScore(score: Int, highScore: Boolean) {
        // The level from the presenter becomes the wave state; reset uses -1 to clear it.
        word_study_speaker.setWaveState(score)
        // true enables the next button.
        next_tv.isSelected = highScore
    }

    override fun onPlaybackEnd() {
        word_study_speaker.setIdleState()
    }

    override fun reset() {
        word_study_speaker.setWaveState(-1)
        word_study_speaker.cancelRecording()
    }

    override fun onRecordPlayStart() {
        word_study_speaker.setStoppingState()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Created after the view exists, because start calls showWord, which touches the views.
        presenter = SpeakPresenterImpl(context, this)
        presenter?.start()
        requestPermission()
        next_tv.setOnClickListener {
            if (!next_tv.isSelected) {
                toast("请先完成录音")
                return@setOnClickListener
            }
            // Tears down the recorder before the presenter resets it and shows the next word.
            word_study_speaker?.destroy()
            presenter?.nextWord()
        }
    }

    private fun requestPermission() {
        (context as? BaseActivity)?.apply {
            // Only asks when context is a BaseActivity. It asks for microphone and storage
            // together, with a rationale message.
            requestPermissionsInActivity(
                listOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                "为了您更好的学习，${AppLike.instance.appLabel}\"单词学习\"功能需要申请设备的\"录音\"和\"存储\"权限，以录制您的跟读音频并存储至设备中进行评测打分操作。",
                deniedCallback = { toast("未获取相应权限，无法做题") }
            )
        }
    }

    override fun startWave() {
        // The presenter's wave start and stop map onto the recorder's startRecording and
        // stopRecording.
        word_study_speaker.startRecording()
    }

    override fun stopWave() {
        word_study_speaker.stopRecording()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resets the shared player so no clip keeps playing after the screen is gone.
        presenter?.release()
        word_study_speaker?.destroy()
    }

}
