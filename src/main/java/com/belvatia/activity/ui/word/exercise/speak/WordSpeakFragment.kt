/*
 * Shows one speaking question (word, translation, optional image) and connects the recorder widget
 * to a presenter. onViewCreated creates and starts the presenter, and showQuestion configures the
 * recorder and routes its events back to the presenter. The evaluateSpeech callback then enables
 * the next button and asks the parent exercise fragment to play a sound and show congratulations.
 * A result listener may arrive before or after the presenter exists, so it is stored and applied
 * in both places. onDestroyView detaches listeners, destroys the recorder and stops the presenter.
 */
package com.belvatia.activity.ui.word.exercise.speak

import android.Manifest
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.belvatia.activity.AppLike
import com.belvatia.activity.data.model.course.CourseWordBean
import com.belvatia.activity.extensions.requestPermissionsInActivity
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.base.BaseFragment
import com.belvatia.activity.ui.base.ResultListener
import com.belvatia.activity.ui.base.ResultReporter
import com.belvatia.activity.ui.word.WordPlaybackListener
import com.belvatia.activity.ui.word.exercise.base.BaseWordExerciseFragment
import com.belvatia.activity.utils.ScrollVisibilityHelper
import com.belvatia.activity.widget.voicewave.SpeakRecorder
import com.belvatia.activity.widget.voicewave.util.RecordResult
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.fragment_word_speak.*

class WordSpeakFragment : BaseFragment(), WordSpeakView, ResultReporter {

    companion object {
        /**
         * Packs the question, the last flag and the from value into the arguments, which Android
         * keeps when it recreates the fragment.
         */
        fun newInstance(question: CourseWordBean.Question, last: Boolean, from: Int) : WordSpeakFragment {
            val fragment = WordSpeakFragment()
            val bundle = Bundle().apply {
                putParcelable("question", question)
                putBoolean("last", last)
                putInt("from", from)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    // Null until onViewCreated creates it, which is why every use goes through ?. calls.
    private var presenter: SpeakExercisePresenter? = null

    // Kept so that a listener set before the presenter exists can still be attached in
    // onViewCreated.
    private var callback: ResultListener? = null

    override fun baseMode(): Boolean {
        return false
    }

    override fun provideLayout(): Int {
        return R.layout.fragment_word_speak
    }


    // Clears click listeners so the views no longer reference this fragment, then tears down the
    // recorder and the presenter.
    override fun onDestroyView() {
        super.onDestroyView()
        iv_pic?.setOnClickListener(null)
        sb_next?.setOnClickListener(null)
        sb_next?.setDisableClickListener(null)
        speaker?.destroy()
        presenter?.stop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? BaseActivity)?.let {
            // Links the word-speak scroll view to the activity's shadow, but only when the host is
            // a BaseActivity.
            ScrollVisibilityHelper.bindScrollListener(it.getShadow(), it.sv_root_word_speak)
        }
        // Clicking the button while it is disabled shows a toast asking the user to finish
        // recording first.
        sb_next.setDisableClickListener(View.OnClickListener {
            toast("请先完成录音")
        })
        sb_next.setOnClickListener {
            // Destroys the recorder before the presenter advances, so the recorder is torn down
            // first.
            speaker?.destroy()
            presenter?.onNextClick()
        }
        feedback.setOnClickListener(FeedbackClickListener)
        presenter = WordSpeakPresenterImpl(context, this).apply { start() }
        // Attaches a listener that setResultListener stored before the presenter existed.
        callback?.also { presenter?.setExerciseCallback(it) }
    }

    private fun disableNextButton() {
        // post queues the status change on the view's message queue instead of applying it at
        // once.
        sb_next?.post {
            sb_next?.setStatus(false)
        }
    }

    private fun enableNextButton() {
        sb_next?.post {
            sb_next?.setStatus(true)
        }
    }

    override fun startRecording() {
        speaker.setIdleState()
    }

    override fun replayRecording() {
        speaker.stopRecording()
    }

    override fun stopRecording() {
        speaker.setStoppingState()
    }

    override fun resetRecording() {
        speaker.startRecording()
    }

    override fun setFeedbackVisibility(visibility: Int) {
        if (feedback.visibility != visibility) {
            feedback.visibility = visibility
        }
    }

    // Pauses the presenter and resets the recorder whenever the fragment stops being visible.
    override fun onInvisible() {
        super.onInvisible()
        presenter?.pause()
        speaker?.reset()
    }

    override fun showWaveLevel(level: Int) {
        speaker.setWaveState(level)
    }

    override fun onFirstAppear() {
        // The permission request does not block, so resume runs without waiting for the user's
        // answer.
        requestRecordPermission()
        presenter?.resume()
    }

    private fun requestRecordPermission() {
        (context as? BaseActivity)?.apply {
            // Asks for record and storage permissions with a rationale that includes the app
            // label; if they are denied, a toast says the question cannot be done.
            requestPermissionsInActivity(
                    listOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    "为了您更好的学习，${AppLike.instance.appLabel}\"口语\"功能需要申请设备的\"录音\"和\"存储\"权限，以录制您的跟读音频并存储至设备中进行评测打分操作。",
                    deniedCallback = {
                        toast("未获取相应权限，无法做题")
                    })
        }
    }

    // Forwards the listener at once if the presenter exists; otherwise onViewCreated applies it
    // later.
    override fun setResultListener(callback: ResultListener) {
        this.callback = callback
        presenter?.setExerciseCallback(callback)
    }

    // A score of -1 disables the next button, while any other score, for example 80, enables it
    // and shows 80 on both the recorder and the presenter.
    override fun showQuestion(question: CourseWordBean.Word, score: Int, evaluateMode: Int) {
        val word = question.word
        tv_word.text = word
        tv_translate.text = question.translate
        // Connects recorder events to presenter calls: prepare retries, record start pauses,
        // timeout plays audio and record stop ends speech.
        speaker.callback = (object : SpeakRecorder.RecordCallback {

            override fun onRecordingChanged(recording: Boolean) {}

            override fun onPrepare() {
                presenter?.retryRecord()
            }

            override fun onRecordStart() {
                presenter?.pause()
            }

            override fun onRecordTimeout() {
                presenter?.playAudio()
            }

            override fun onResult(result: RecordResult) {
                presenter?.showScore(result.score)
                // The score is passed as the index, and the callback only ever enables the next
                // button, never disables it; sound and congratulations depend on the parent being
                // a BaseWordExerciseFragment.
                presenter?.evaluateSpeech(result.score) { enable, level, sound, speakCount ->
                    if (enable) {
                        enableNextButton()
                    }
                    showWaveLevel(level)
                    (parentFragment as? BaseWordExerciseFragment)?.also {
                        it.playSound(sound)
                        it.showCongratulation(speakCount)
                    }
                }
            }

            override fun onRecordStop() {
                presenter?.endSpeech()
            }

            // Requests permissions again and stops audio and speech before recording, then returns
            // false so this callback never intercepts the recording.
            override fun shouldIntercept(): Boolean {
                requestRecordPermission()
                presenter?.pause()
                presenter?.endSpeech()
                return false
            }
        })
        if (!TextUtils.isEmpty(question.img)) {
            iv_pic?.visibility = View.VISIBLE
            XXBImageLoader.instance.displayImage(context, question.img, iv_pic)
        } else {
            iv_pic?.visibility = View.GONE
        }
        // For an empty word, the recorder settings, next-button state, wave and collection steps
        // are all skipped.
        if (word.isEmpty()) return
        // Applies the recorder settings only while a context is attached; setContent below runs
        // either way.
        context?.also {
            speaker.setRecordType(2)
            speaker.setRecordId(question.qid.toLong())
            speaker.setEvaluateMode(evaluateMode)
        }
        speaker.setContent("en_us", "read_sentence", word)
        if (score == -1) {
            disableNextButton()
        } else {
            enableNextButton()
            speaker.setScore(score)
            presenter?.showScore(score)
        }
        // Hides the wave when the question carries US phonetic audio.
        val hideWave = !question.phoneticUSAudio.isNullOrEmpty()
        if (hideWave) {
            speaker.hideWave()
        }
        if (question.collected) {
            addToCollection(null)
        } else {
            removeFromCollection(null)
        }
    }

    // Consumes clicks on the feedback view without further action
    private object FeedbackClickListener : View.OnClickListener {

        override fun onClick(v: View?) {
        }

    }

    // Passes a non-null id to the parent's onWordStart if the parent is a WordPlaybackListener; a
    // null id returns straight away.
    fun addToCollection(id: Long?) {
        id ?: return
        (parentFragment as? WordPlaybackListener)?.onWordStart(id)
    }

    // Passes a non-null id to the parent's onWordEnd; a null id returns straight away.
    fun removeFromCollection(id: Long?) {
        id ?: return
        (parentFragment as? WordPlaybackListener)?.onWordEnd(id)
    }

    override fun setNextText(text: String) {
        sb_next?.setText(text)
    }

    // Leaves this fragment's own views unchanged and hands the state to the parent's submitAnswer
    // with true as the second argument.
    override fun setNavigationEnabled(state: Boolean) {
        (parentFragment as? BaseWordExerciseFragment)?.submitAnswer(state, true)
    }
}
