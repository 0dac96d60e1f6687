/*
 * Runs one speaking exercise for a course word: it shows the word, its translation and an optional
 * picture, plays the reference audio, then starts a recorder that scores the learner's reading.
 * Control loops through playWordAudio, afterOriAudioPlayed, the recorder and onResult. A zero
 * score plays a try-again clip whose end sends control back to playWordAudio, while a positive
 * score lights stars and submits the answer to the view model. failCount carries over between
 * results, so a second failure in a row is passed as one star. Audio, animation and recorder are
 * stopped when the page is hidden and released when its view is destroyed.
 */
package com.belvatia.activity.ui.word.course

import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.belvatia.activity.AppLike
import com.belvatia.activity.R
import com.belvatia.activity.config.ConfigStore
import com.belvatia.activity.data.model.course.CourseWordBean2
import com.belvatia.activity.data.source.ScoreCalculator
import com.belvatia.activity.extensions.hasAllPermissions
import com.belvatia.activity.extensions.requestPermissionsInActivity
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.activity.mainScope
import com.belvatia.activity.rxexoaudio.AudioConfig
import com.belvatia.activity.rxexoaudio.RxExoAudio
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.utils.Logger
import com.belvatia.activity.widget.FlexShadowLayout
import com.belvatia.activity.widget.autofit.XBAutoFitTextView
import com.belvatia.activity.widget.voicewave.SpeakRecorder
import com.belvatia.activity.widget.voicewave.util.RecordResult
import com.makeramen.roundedimageview.RoundedImageView
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 课程提升——口语
 */
class CourseWordSpeakFragment : CourseWordBaseFragment() {

    /**
     * Holds the try-again clip player. Each new clip releases the previous one, and onDestroyView
     * releases it and sets it to null.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Counts consecutive results of zero or fewer stars. adjustScore resets it on any success and
     * whenever it reaches 2.
     */
    private var failCount = 0

    /**
     * Plays the question's reference audio and, when playback ends or fails, hands over to
     * afterOriAudioPlayed so recording starts automatically. With no question or an empty audio
     * string, nothing plays and recording is not auto-started.
     */
    private fun playWordAudio() {
        question?.let {
            if (it.wordAudio.isEmpty()) {
                //assert audio is empty
                return
            }

            startTrumpAnimation()
            RxExoAudio.singleton
                .play(AudioConfig.fromString(it.wordAudio))
                .subscribe(NoOpConsumer, Consumer<Throwable> {
                    stopTrumpAnimation()
                    afterOriAudioPlayed()
                }, Action {
                    stopTrumpAnimation()
                    afterOriAudioPlayed()
                })
        }

    }

    /**
     * Marks the question answered before asking the view model to move on.
     */
    override fun onCompleted() {
        answered = true
        viewModel?.showNext()
    }

    /**
     * Resets the recorder first, so a replay requested mid-recording discards the current take
     * before the reference audio restarts.
     */
    private fun onAudioClick() {
        view!!.findViewById<SpeakRecorder>(R.id.speaker).reset()
        playWordAudio()
        Logger.logError("click audio")
    }

    //播放音频，音频播完后开启录音
    private fun afterOriAudioPlayed() {
        // Recording is enabled at once, but the automatic start waits 300 ms after the reference
        // audio ends. Without permission, a request is shown instead of a start.
        mainScope(this).launch {
            view!!.findViewById<SpeakRecorder>(R.id.speaker).setRecordEnable(true)
            delay(300)
            if (hasAudioPermission()) {
                view!!.findViewById<SpeakRecorder>(R.id.speaker).performRecordClick()
            } else {
                requestPermission()
            }
        }
    }

    /**
     * Called once the try-again clip ends or fails. After a 200 ms pause it replays the reference
     * audio, which starts a new recording round.
     */
    private fun afterTryAudioPlayed() {
        mainScope(this).launch {
            delay(200)
            playWordAudio()
        }
    }

    /**
     * Turns a star rating into the one used for feedback. Example: a first result of 0 returns 0
     * and sets failCount to 1. A second 0 makes failCount 2, so it is reset to 0 and 1 is
     * returned. A positive rating passes through unchanged and clears the count.
     */
    private fun adjustScore(initScore: Int): Int {
        var score = initScore

        if (score <= 0) {
            failCount++
        } else {
            failCount = 0
        }

        if (failCount == 2) {
            failCount = 0
            score = 1
        }

        return score
    }

    /**
     * Fills the page from the current question and sets up the recorder, including the callback
     * that drives scoring.
     */
    override fun bindQuestion() {
        question?.let {
            it.wordImage.let {
                // A null or empty image URL hides the whole shadowed picture frame rather than
                // showing an empty image.
                if (it.isNullOrEmpty()) {
                    view!!.findViewById<FlexShadowLayout>(R.id.word_piv_sl).visibility = View.GONE
                } else {
                    view!!.findViewById<FlexShadowLayout>(R.id.word_piv_sl).visibility = View.VISIBLE
                    XXBImageLoader.instance.displayImage(context, question!!.wordImage, view!!.findViewById<RoundedImageView>(R.id.word_pic_iv))
                }
            }

            view!!.findViewById<XBAutoFitTextView>(R.id.word_tv)?.text = it.word
            view!!.findViewById<TextView>(R.id.word_translate_tv)?.text = it.translate

            view!!.findViewById<ImageView>(R.id.word_audio_trump_iv).setOnClickListener {
                onAudioClick()
            }

            view!!.findViewById<SpeakRecorder>(R.id.speaker).setRecordType(2)
            view!!.findViewById<SpeakRecorder>(R.id.speaker).setRecordId(it.qid)
            view!!.findViewById<SpeakRecorder>(R.id.speaker).setEvaluateMode(if (ConfigStore.speakCourseEvaluate) 1 else 2)
            view!!.findViewById<SpeakRecorder>(R.id.speaker).setWaveState(-1)
            // Caps a recording at 6 * 1000 = 6000 ms. shouldIntercept sets the same value as the
            // countdown before each take.
            view!!.findViewById<SpeakRecorder>(R.id.speaker).setTimeLimit(6 * 1000L)
            // The recorder is given the word itself as the text to be read and scored.
            view!!.findViewById<SpeakRecorder>(R.id.speaker).setContent("en_us", "read_sentence", it.word)
            view!!.findViewById<SpeakRecorder>(R.id.speaker).callback = (object : SpeakRecorder.RecordCallback {
                // Runs before each recording: it stops the reference audio and clears old stars.
                // Returning true blocks the recording when permission is missing, after asking for
                // it.
                override fun shouldIntercept(): Boolean {
                    stopAudio()
                    hideResultStars()

                    if (!hasAudioPermission()) {
                        requestPermission()
                        return true
                    }

                    view!!.findViewById<SpeakRecorder>(R.id.speaker).setCountDownTime(6 * 1000L)
                    return false
                }

                override fun onResult(result: RecordResult) {
                    // The raw evaluation score becomes a star rating, then adjustScore applies the
                    // two-failures rule.
                    val stars = adjustScore(ScoreCalculator.getStarRating(result.score))
                    if (stars <= 0) {
                        // Recording is disabled while the try-again clip plays. playWordAudio's
                        // completion handler turns it back on when the next round begins.
                        view!!.findViewById<SpeakRecorder>(R.id.speaker).setRecordEnable(false)
                        mediaPlayer?.release()
                        mediaPlayer = MediaPlayer.create(context, com.belvatia.xxb.composition.R.raw.try_again).apply {
                            setOnCompletionListener {
                                afterTryAudioPlayed()
                            }
                            // Returning true marks the error as handled, so MediaPlayer does not
                            // also call the completion listener, and the replay is scheduled once.
                            setOnErrorListener { _, _, _ ->
                                afterTryAudioPlayed()
                                true
                            }
                        }
                        mediaPlayer?.start()
                    } else {
                        showStars(stars)
                    }
                }

                override fun onRecordingChanged(isRecording: Boolean) {}
                override fun onRecordStart() {}
                override fun onRecordStop() {}
                override fun onPrepare() {}
                override fun onRecordTimeout() {}
            })
        }
    }

    /**
     * Asks for record-audio and storage permission through the host activity, showing an
     * explanatory message and a toast if refused. Nothing happens when the context is not a
     * BaseActivity.
     */
    private fun requestPermission() {
        (context as? BaseActivity)?.let { activity ->
            activity.requestPermissionsInActivity(listOf(RECORD_AUDIO, WRITE_EXTERNAL_STORAGE),
                "为了您更好的学习，${AppLike.instance.appLabel}\"口语\"功能需要申请设备的\"录音\"和\"存储\"权限，以录制您的跟读音频并存储至设备中进行评测打分操作。", deniedCallback = {
                    activity.toast("未获取相应权限，无法做题")
                })
        }
    }

    /**
     * True only when the host is a BaseActivity and both permissions are granted. Any other host
     * counts as having no permission.
     */
    private fun hasAudioPermission(): Boolean {
        return if (context is BaseActivity) hasAllPermissions(context as BaseActivity,
            listOf(
                RECORD_AUDIO,
                WRITE_EXTERNAL_STORAGE
            )
        ) else false
    }

    //打分星星显示
    private fun showStars(score: Int) {
        // Lights the first score stars and grays the rest. Any value outside 1 to 3 grays all
        // three. Then the answer is submitted as correct when the score is above zero, and
        // submitting is enabled.
        view!!.findViewById<LinearLayout>(R.id.result_star_ll).visibility = View.VISIBLE
        when (score) {
            1 -> {
                view!!.findViewById<ImageView>(R.id.star_1_iv).setImageResource(com.belvatia.xxb.composition.R.mipmap.ic_content_star_light)
                view!!.findViewById<ImageView>(R.id.star_2_iv).setImageResource(com.belvatia.xxb.composition.R.mipmap.ic_content_star_gray)
                view!!.findViewById<ImageView>(R.id.star_3_iv).setImageResource(com.belvatia.xxb.composition.R.mipmap.ic_content_star_gray)
            }
            2 -> {
                view!!.findViewById<ImageView>(R.id.star_1_iv).setImageResource(com.belvatia.xxb.composition.R.mipmap.ic_content_star_light)
                view!!.findViewById<ImageView>(R.id.star_2_iv).setImageResource(com.belvatia.xxb.composition.R.mipmap.ic_content_star_light)
                view!!.findViewById<ImageView>(R.id.star_3_iv).setImageResource(com.belvatia.xxb.composition.R.mipmap.ic_content_star_gray)
            }
            3 -> {
                view!!.findViewById<ImageView>(R.id.star_1_iv).setImageResource(com.belvatia.xxb.composition.R.mipmap.ic_content_star_light)
                view!!.findViewById<ImageView>(R.id.star_2_iv).setImageResource(com.belvatia.xxb.composition.R.mipmap.ic_content_star_light)
                view!!.findViewById<ImageView>(R.id.star_3_iv).setImageResource(com.belvatia.xxb.composition.R.mipmap.ic_content_star_light)
            }
            else -> {
                view!!.findViewById<ImageView>(R.id.star_1_iv).setImageResource(com.belvatia.xxb.composition.R.mipmap.ic_content_star_gray)
                view!!.findViewById<ImageView>(R.id.star_2_iv).setImageResource(com.belvatia.xxb.composition.R.mipmap.ic_content_star_gray)
                view!!.findViewById<ImageView>(R.id.star_3_iv).setImageResource(com.belvatia.xxb.composition.R.mipmap.ic_content_star_gray)
            }
        }
        question?.let {
            // The star count is passed along with the correct flag, so the view model receives the
            // score as well as pass or fail.
            viewModel?.submitAnswer(it, score > 0, score)
        }
        viewModel?.enableSubmit()
    }

    //隐藏打分星星
    private fun hideResultStars() {
        view!!.findViewById<LinearLayout>(R.id.result_star_ll).visibility = View.GONE
    }

    private fun startTrumpAnimation() {
        val imageView = view?.findViewById<ImageView>(R.id.word_audio_trump_iv)
        (imageView?.drawable as? AnimationDrawable)?.start()
    }

    private fun stopTrumpAnimation() {
        val imageView = view?.findViewById<ImageView>(R.id.word_audio_trump_iv)
        (imageView?.drawable as? AnimationDrawable)?.let {
            //attension: the method stop will not controll state
            it.stop()
            // Shows the first frame again, so the icon rests in its idle image instead of the
            // frame where the animation stopped.
            it.selectDrawable(0)
        }
    }

    /**
     * Called before every recording so the reference audio never plays into the microphone.
     */
    private fun stopAudio() {
        RxExoAudio.singleton.stop()
        stopTrumpAnimation()

        Logger.logError("stop audio")
    }

    override fun provideLayout(): Int = com.belvatia.xxb.composition.R.layout.fragment_course_word_speak

    /**
     * Hiding the page stops playback and resets the recorder, so leaving mid-exercise neither
     * keeps sound playing nor keeps a take.
     */
    override fun onInvisible() {
        super.onInvisible()

        RxExoAudio.singleton.stop()
        stopTrumpAnimation()

        view?.findViewById<SpeakRecorder>(R.id.speaker)?.reset()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()

        // Each time the page becomes visible, the reference audio replays after 200 ms, starting
        // the play-then-record cycle again.
        mainScope(this).launch {
            delay(200)
            onAudioClick()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The shared audio player and the recorder are torn down before the try-again player is
        // released.
        RxExoAudio.singleton.reset()
        view?.findViewById<SpeakRecorder>(R.id.speaker)?.destroy()
        // Clearing the listeners stops a try-again clip that finishes after the view is gone from
        // starting the replay cycle on a missing view; the player is then released.
        mediaPlayer?.let {
            it.setOnCompletionListener(null)
            it.setOnErrorListener(null)
            it.release()
        }
        mediaPlayer = null
    }

    /**
     * Ignores each Float emitted during playback. Only the error and completion handlers matter
     * here.
     */
    private object NoOpConsumer : Consumer<Float> {
        override fun accept(t: Float) {}
    }

    companion object {
        /**
         * Stores the question in the arguments under the key "question".
         */
        fun newInstance(question: CourseWordBean2.WordQuestion): CourseWordSpeakFragment {
            val fragment =
                CourseWordSpeakFragment()
            val bundle = Bundle()
            bundle.putParcelable("question", question)
            fragment.arguments = bundle
            return fragment
        }
    }
}
