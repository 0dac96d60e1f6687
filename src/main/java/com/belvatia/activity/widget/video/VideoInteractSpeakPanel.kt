/*
 * Runs one spoken-answer question over a video. For question type 12 it first plays the stem audio
 * and highlights the stem text as playback advances, then slides the audio row down and the
 * speaker up and starts recording. For other types it starts recording at once. The recorder
 * callback judges each result: a pass plays a success animation with a praise clip, a first miss
 * plays a retry clip and allows one more take, and a later miss plays a failure animation. Both
 * endings close the question. The flags paused, recordAllowed, suppressRecord and pendingRetry
 * decide whether recording starts by itself after slides, resume or permission dialogs.
 */
package com.belvatia.activity.widget.video

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewPropertyAnimator
import androidx.core.os.HandlerCompat
import com.belvatia.activity.AppLike
import com.belvatia.activity.config.ConfigStore
import com.belvatia.activity.extensions.dpToPx
import com.belvatia.activity.extensions.hasAllPermissions
import com.belvatia.activity.extensions.requestPermissionsInActivity
import com.belvatia.activity.rxexoaudio.AudioConfig
import com.belvatia.activity.rxexoaudio.RxExoAudio
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.utils.Logger
import com.belvatia.activity.widget.video.base.BaseVideoInteractOptionPanelView
import com.belvatia.activity.widget.voicewave.SpeakRecorder
import com.belvatia.activity.widget.voicewave.util.RecordResult
import com.belvatia.xxb.composition.R
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.layout_video_interact_option_speak.view.*
import kotlin.random.Random

/**
 *《互动口语》题型
 */
class VideoInteractSpeakPanel(context: Context, private val panelType: Int) : BaseVideoInteractOptionPanelView(context) {

    /**
     * Eleven praise clips. randomPraiseRes picks one of them for type-12 panels.
     */
    private val praiseAudioIds = arrayOf(
        R.raw.raw_video_speak_question_amazing, R.raw.raw_video_speak_question_awesome,
        R.raw.raw_video_speak_question_cool, R.raw.raw_video_speak_question_doing_great,
        R.raw.raw_video_speak_question_fantastic, R.raw.raw_video_speak_question_good_job,
        R.raw.raw_video_speak_question_great, R.raw.raw_video_speak_question_perfect,
        R.raw.raw_video_speak_question_super, R.raw.raw_video_speak_question_well_done,
        R.raw.raw_video_speak_question_wonderful
    )

    /**
     * Three retry clips. One is picked at random after the first failing take on a type-12 panel.
     */
    private val retryAudioIds = arrayOf(
        R.raw.raw_video_speak_question_one_more_try, R.raw.raw_video_speak_question_try_again,
        R.raw.raw_video_speak_question_think_again
    )

    /**
     * Played with the failure animation on type-12 panels. The pop sound plays with every SVGA
     * animation once its file has been parsed.
     */
    private val soCloseAudioRes = R.raw.raw_video_speak_question_so_close
    private val popAudioRes = R.raw.raw_video_speak_question_pop
    /**
     * Read once when the panel is built. true selects evaluate mode 1 and false selects mode 2.
     */
    private val useSentenceMode = ConfigStore.speakCourseEvaluate
    /**
     * Counts failing takes. At 1 the learner gets another try, and at 2 or more the question ends.
     * Only onResult increments it.
     */
    private var attemptCount = 0
    /**
     * Set while the stem audio is replayed after a first miss, so that onResume does not start
     * recording over it. Playback completion or error clears it.
     */
    private var suppressRecord = false
    /**
     * Holds the current feedback clip. Each new clip releases the one before it, so at most one
     * player is kept.
     */
    private var mediaPlayer : MediaPlayer? = null

    /**
     * Set in onPause and cleared in onResume. The stem-audio completion path will not start
     * recording while it is set.
     */
    private var paused = false
    /**
     * Every outcome of the permission dialog sets this flag, so resumePending calls
     * resumeAfterPermission exactly once per dialog.
     */
    private var pendingRetry = false
    /**
     * Cleared when the panel pauses during stem playback, so the completion chain does not start
     * recording in the background. onResume sets it again.
     */
    private var recordAllowed = true
    /**
     * The latest stem-audio playback subscription. onPause checks whether it is still active, and
     * release disposes it.
     */
    private var audioDisposable: Disposable? = null
    /**
     * The most recently started slide. release removes its listener before cancelling it, so the
     * chained end callbacks do not run.
     */
    private var slideAnimator: ViewPropertyAnimator? = null

    override fun getLayoutId(): Int {
        return R.layout.layout_video_interact_option_speak
    }

    /**
     * The base class option-panel hooks are left empty. This panel drives its views from
     * showDetailOptionPanel and the recorder callback.
     */
    override fun hideDetailOptionPanel() { }

    override fun showAnswerResult() { }

    override fun hideSimpleOptionPanel() { }

    override fun resetOptions() { }

    override fun showSimpleOptionPanel() { }

    override fun initUI() {
        // The back button calls stopCountdown. Tapping the container shows or hides the back
        // button.
        video_interact_back.setOnClickListener {
            stopCountdown()
        }
        cl_contain.setOnClickListener {
            video_interact_back.visibility = if (video_interact_back.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        speaker.callback = object : SpeakRecorder.RecordCallback {
            override fun onRecordStart() { }
            override fun onRecordStop() { }
            override fun onPrepare() { }
            override fun onRecordTimeout() { }

            // Returning true blocks the recording. With both permissions, the countdown is set
            // from countDownTime in seconds (15 becomes 15000 ms) and recording goes ahead.
            // Without them the permission request opens and recording is blocked. A context that
            // is not a BaseActivity always blocks.
            override fun shouldIntercept(): Boolean {
                return if (context is BaseActivity) {
                    if (hasAllPermissions(context as BaseActivity, arrayListOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                        speaker.setCountDownTime(countDownTime * 1000L)
                        false
                    } else {
                        requestPermission()
                        true
                    }
                } else {
                    true
                }
            }

            // The silence alert shows while recording and is hidden 1 second after recording
            // stops.
            override fun onRecordingChanged(recording: Boolean) {
                if (recording) silence_alert_iv?.visibility = View.VISIBLE
                else hideSilenceAlert(1000L)
            }

            // The recorder is disabled before any feedback plays, so a new take cannot overlap the
            // animation or the clip.
            override fun onResult(result: RecordResult) {
                silence_alert_iv.visibility = View.GONE
                speaker.stopAnimation()
                speaker.setRecordEnable(false)
                // 低于60分视为回答错误
                if (result.score < 60) {
                    // A failing take reports score 0 and slides the speaker down. Only the first
                    // miss plays a retry clip before afterWrongAudioPlayed runs. Later misses go
                    // straight to the failure path.
                    updateScore(0)
                    attemptCount += 1
                    hideSpeakerWithCallback {
                        if (attemptCount == 1) {
                            val player = MediaPlayer.create(context, randomRetryRes())
                            player.setOnErrorListener { _, _, _ ->
                                afterWrongAudioPlayed()
                                false
                            }
                            player.setOnCompletionListener {
                                afterWrongAudioPlayed()
                            }
                            player.start()
                            // The new player starts first and the old one is released afterwards,
                            // so only the newest player is kept.
                            mediaPlayer?.release()
                            mediaPlayer = player
                        } else {
                            afterWrongAudioPlayed()
                        }
                    }
                } else {
                    // A pass reports 100. The praise clip starts when the success animation
                    // starts, and the question closes when the animation stops.
                    updateScore(100)
                    playSvgaAnimation("svga/video_speak_right.svga", {
                        mediaPlayer?.release()
                        mediaPlayer = MediaPlayer.create(context, randomPraiseRes())
                        mediaPlayer?.start()
                    }, {
                        hideQuestionViews()
                    })
                }
            }
        }
    }

    /**
     * Checks the same two permissions as shouldIntercept. Returns false when the context is not a
     * BaseActivity.
     */
    private fun hasRecordPermission(): Boolean {
        val activity = context as? BaseActivity
        if (activity != null) {
            return hasAllPermissions(activity, arrayListOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE))
        }
        return false
    }

    /**
     * Random.nextInt(size) returns 0 to size-1, so the index is always in range. Panels of other
     * types always get the single Chinese praise clip.
     */
    private fun randomPraiseRes(): Int {
        return if (panelType == 12) {
            praiseAudioIds[Random.nextInt(praiseAudioIds.size).takeIf { it < praiseAudioIds.size } ?: 0]
        } else {
            R.raw.raw_video_speak_chinese_question_great
        }
    }

    /**
     * Type-12 panels pick one of the three retry clips. Other panels use the Chinese try clip
     * while attemptCount is 1.
     */
    private fun randomRetryRes(): Int {
        return if (panelType == 12) {
            retryAudioIds[Random.nextInt(retryAudioIds.size).takeIf { it < retryAudioIds.size } ?: 0]
        } else {
            if (attemptCount == 1) {
                R.raw.raw_video_speak_chinese_question_try
            } else {
                R.raw.raw_video_answer_right
            }
        }
    }

    /**
     * A delay of zero or less hides the alert at once. Otherwise the hide is posted on the alert
     * view itself.
     */
    private fun hideSilenceAlert(delayMillis: Long) {
        if (delayMillis <= 0) {
            silence_alert_iv?.visibility = View.GONE
        } else {
            silence_alert_iv?.postDelayed({
                silence_alert_iv?.visibility = View.GONE
            }, delayMillis)
        }
    }

    /**
     * Returns 12 whatever panelType holds.
     */
    override fun getQuestionType(): Int {
        return 12
    }

    /**
     * Sets up the recorder for the current question: record type, question id, evaluate mode, time
     * limit in milliseconds and reference text. When currentDataInfo is null, only the container
     * is shown.
     */
    override fun showDetailOptionPanel() {
        beforeShowDetailOptionPanel()
        currentDataInfo?.let {
            speaker.setRecordType(2)
            speaker.setRecordId(it.qid.toLong())
            speaker.setEvaluateMode(if (useSentenceMode) 1 else 2)
            speaker.setWaveState(-1)
            speaker.setTimeLimit(countDownTime * 1000L)
            // Type 12 is evaluated as English and other types as Chinese. A null stem becomes an
            // empty reference text.
            val recordType = if (it.type == 12) "en_us" else "zh_cn"
            speaker.setContent(recordType, "read_sentence", it.stem ?: "")
            // When the countdown reaches zero, the recording animation stops.
            speaker.setCountDownListener { remaining ->
                if (remaining == 0L) {
                    speaker.stopAnimation()
                }
            }
            // The speaker is placed 150dp down with no animation, so it can slide up later. Both
            // playback error and playback completion lead to whenOriAudioPlayComplete. Completion
            // also fills the highlight to 100%.
            if (it.type == 12) {
                moveSpeakerDown()
                resetAudioLayout()
                audio_tv?.text = currentDataInfo?.stem
                (audio_iv?.drawable as? AnimationDrawable)?.start()
                audioDisposable = RxExoAudio.singleton.play(AudioConfig.fromString(currentDataInfo?.stem_audio))
                    .subscribe({
                        audio_tv?.text = highlightText(currentDataInfo?.stem ?: "", it)
                    }, {
                        whenOriAudioPlayComplete()
                    }, {
                        audio_tv?.text = highlightText(currentDataInfo?.stem ?: "", 1.0f)
                        whenOriAudioPlayComplete()
                    })
            } else {
                // Non-type-12 questions start recording at once when permitted.
                if (hasRecordPermission()) {
                    speaker.performRecordClick()
                } else {
                    requestPermission()
                }
            }
        }
        showContainer()
    }

    /**
     * Show slides move a view to translationY 0, and the hide helpers move it 150dp down. Each
     * helper stores its animator in slideAnimator and runs onEnd when the animation ends.
     */
    private fun showSpeakerWithCallback(onEnd: () -> Unit) {
        slideAnimator = speaker.animate().translationY(0.dpToPx().toFloat())
            .setListener(ShowSpeakerEndListener(onEnd))
        slideAnimator?.start()
    }

    private fun showAudioWithCallback(onEnd: () -> Unit) {
        slideAnimator = audio_ll.animate().translationY(0.dpToPx().toFloat())
            .setListener(ShowAudioEndListener(onEnd))
        slideAnimator?.start()
    }

    /**
     * The silence alert is hidden before the speaker slides away.
     */
    private fun hideSpeakerWithCallback(onEnd: () -> Unit) {
        silence_alert_iv.visibility = View.GONE
        slideAnimator = speaker.animate().translationY(150.dpToPx().toFloat())
            .setListener(HideSpeakerEndListener(onEnd))
        slideAnimator?.start()
    }

    private fun hideAudioWithCallback(onEnd: () -> Unit) {
        slideAnimator = audio_ll.animate().translationY(150.dpToPx().toFloat())
            .setListener(HideAudioEndListener(onEnd))
        slideAnimator?.start()
    }

    /**
     * The final step for both a pass and a last miss. It calls finishQuestion and then hides the
     * back button and the container.
     */
    private fun hideQuestionViews() {
        finishQuestion()
        video_interact_back.visibility = View.GONE
        cl_contain.visibility = View.GONE
    }

    /**
     * Swaps the speaker and the silence alert for the animation view.
     */
    private fun showSvgaView() {
        speaker.visibility = View.GONE
        silence_alert_iv.visibility = View.GONE
        svga_iv.visibility = View.VISIBLE
    }

    private fun showContainer() {
        cl_contain.visibility = View.VISIBLE
    }

    private fun moveSpeakerDown() {
        speaker.translationY = 150.dpToPx().toFloat()
    }

    private fun resetAudioLayout() {
        audio_ll.translationY = 0f
    }

    /**
     * The panel state is reset before the dialog opens. All three outcomes set pendingRetry, call
     * resumePending and reset again. Only the granted outcome starts recording, and the denied
     * outcome shows a toast.
     */
    private fun requestPermission() {
        resetPanelState()
        (context as? BaseActivity)?.apply {
            val appLabel = "为了您更好的学习，" + AppLike.instance.appLabel +
                    "\"互动口语\"功能需要申请设备的\"录音\"和\"存储\"权限，以录制您的跟读音频并存储至设备中进行评测打分操作。"
            requestPermissionsInActivity(arrayListOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE), appLabel, grantedCallback = {
                pendingRetry = true
                resumePending()
                resetPanelState()
                speaker.performRecordClick()
            }, deniedCallback = {
                pendingRetry = true
                resumePending()
                resetPanelState()
                toast("未获取相应权限，无法做题")
            }, cancelCallback = {
                pendingRetry = true
                resumePending()
                resetPanelState()
            })
        }
    }

    /**
     * Destroys the recorder, stops and frees the clip, drops stem playback and cancels the slide.
     * It also resets the shared RxExoAudio singleton.
     */
    override fun release() {
        speaker?.destroy()
        mediaPlayer?.stop()
        mediaPlayer?.release()
        audioDisposable?.dispose()
        slideAnimator?.setListener(null)
        slideAnimator?.cancel()
        RxExoAudio.singleton.reset()
    }

    /**
     * If stem audio is still playing, it keeps playing and only the automatic recording is
     * blocked. Otherwise the recorder is reset.
     */
    override fun onPause() {
        paused = true
        if (audioDisposable != null && audioDisposable?.isDisposed == false) {
            recordAllowed = false
        } else {
            speaker.reset()
        }
    }

    /**
     * Re-enables the recorder. Recording restarts unless a stem replay is in progress or
     * permission is missing. A missing permission is not requested here.
     */
    override fun onResume() {
        speaker.setRecordEnable(true)
        recordAllowed = true
        paused = false
        if (suppressRecord) return
        if (hasRecordPermission()) {
            speaker.performRecordClick()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops the delayed hide-audio/show-speaker step so it cannot run after the view is
        // detached. It is posted under this panel's token, so the window's other work stays.
        handler.removeCallbacksAndMessages(this)
    }

    /**
     * Stops the speaker icon animation on frame 2. After 500 ms it slides the audio row down and
     * the speaker up, then enables the recorder. The delayed step is posted under this panel's
     * token so onDetachedFromWindow can remove it. Recording starts only when the panel is not
     * paused and recording is allowed. A missing permission opens the request.
     */
    private fun whenOriAudioPlayComplete() {
        (audio_iv?.drawable as? AnimationDrawable)?.let {
            it.stop()
            it.selectDrawable(2)
        }
        HandlerCompat.postDelayed(handler, {
            hideAudioWithCallback {
                showSpeakerWithCallback {
                    speaker.setRecordEnable(true)
                    if (!paused && recordAllowed) {
                        if (hasRecordPermission()) {
                            speaker.performRecordClick()
                        } else {
                            requestPermission()
                        }
                    }
                }
            }
        }, this, 500)
    }

    /**
     * Consumes pendingRetry, so repeated calls resume only once.
     */
    private fun resumePending() {
        if (pendingRetry) {
            resumeAfterPermission()
            pendingRetry = false
        }
    }

    /**
     * The coloured span covers the first length × progress characters. For example, "hello" at 0.6
     * gives endIndex 3, which colours "hel", and 1.0 colours the whole text. Empty text returns
     * early, before setSpan is called.
     */
    private fun highlightText(text: String, progress: Float): SpannableString {
        if (text.isEmpty()) return SpannableString("")
        val endIndex = (text.length * progress).toInt()
        val spanColor = ForegroundColorSpan(Color.parseColor("#FFD80A"))
        val spannable = SpannableString(text)
        spannable.setSpan(spanColor, 0, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return spannable
    }

    /**
     * On the first miss, a question without stem audio goes straight back to recording. Otherwise
     * the stem audio is replayed, with suppressRecord set, and the same completion chain then
     * brings the speaker back. Any later miss plays the failure animation, with the so-close clip
     * on type-12 panels, and closes the question.
     */
    private fun afterWrongAudioPlayed() {
        if (attemptCount == 1) {
            if (currentDataInfo?.stem_audio.isNullOrEmpty()) {
                showSpeakerWithCallback {
                    speaker.setRecordEnable(true)
                    if (recordAllowed) {
                        speaker.performRecordClick()
                    }
                }
            } else {
                showAudioWithCallback {
                    audio_tv?.text = currentDataInfo?.stem
                    (audio_iv?.drawable as? AnimationDrawable)?.start()
                    suppressRecord = true
                    audioDisposable = RxExoAudio.singleton.play(AudioConfig.fromString(currentDataInfo?.stem_audio))
                        .subscribe({
                            audio_tv?.text = highlightText(currentDataInfo?.stem ?: "", it)
                        }, {
                            suppressRecord = false
                            whenOriAudioPlayComplete()
                        }, {
                            suppressRecord = false
                            audio_tv?.text = highlightText(currentDataInfo?.stem ?: "", 1.0f)
                            whenOriAudioPlayComplete()
                        })
                }
            }
        } else {
            playSvgaAnimation("svga/video_speak_wrong.svga", {
                val audioRes = if (panelType == 12) soCloseAudioRes else R.raw.raw_video_answer_wrong
                mediaPlayer?.release()
                mediaPlayer = MediaPlayer.create(context, audioRes)
                mediaPlayer?.start()
            }, {
                hideQuestionViews()
            })
        }
    }

    /**
     * Views switch to the animation state at once, while the file is still being parsed. A parse
     * error is only logged, so neither onStart nor onStop runs. The animation plays one loop. Its
     * b callback hides the view, restores the panel background and calls onStop.
     */
    private fun playSvgaAnimation(rawSvgaPath: String, onStart: () -> Unit, onStop: () -> Unit) {
        video_interact_back.visibility = View.GONE
        SVGAParser(context).b(rawSvgaPath,object : SVGAParser.ParseCompletion {
            override fun onError() {
                Logger.logError("some error happened in decode svga from assests: $rawSvgaPath")
            }

            override fun onComplete(videoItem: SVGAVideoEntity) {
                // The pop plays on under the sound that onStart starts, so it frees itself when done.
                MediaPlayer.create(context, popAudioRes)?.apply { setOnCompletionListener { it.release() } }?.start()
                val drawable = SVGADrawable(videoItem)
                svga_iv.loops = 1
                svga_iv.callback = object : SVGACallback {
                    override fun a() { }

                    override fun onStep(frame: Int, percentage: Double) { }

                    override fun b() {
                        svga_iv.visibility = View.GONE
                        cl_contain.setBackgroundResource(R.drawable.bg_video_interact_speak_question)
                        onStop()
                    }
                }
                svga_iv.setImageDrawable(drawable)
                svga_iv.b()
                onStart()
            }
        })
        showSvgaView()
        cl_contain.setBackgroundColor(Color.parseColor("#B3000000"))
    }

    /**
     * Each of the four listener classes runs its callback when its slide animation ends.
     */
    private class ShowSpeakerEndListener(private val callback: () -> Unit) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            callback()
        }
    }

    private class ShowAudioEndListener(private val callback: () -> Unit) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            callback()
        }
    }

    private class HideSpeakerEndListener(private val callback: () -> Unit) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            callback()
        }
    }

    private class HideAudioEndListener(private val callback: () -> Unit) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            callback()
        }
    }
}
