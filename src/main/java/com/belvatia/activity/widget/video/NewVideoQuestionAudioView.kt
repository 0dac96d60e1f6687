package com.belvatia.activity.widget.video

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.belvatia.activity.R
import com.belvatia.activity.rxexoaudio.AudioConfig
import com.belvatia.activity.rxexoaudio.RxExoAudio
import io.reactivex.disposables.Disposable

/**
 * The trumpet button of a video question: plays the question's audio (a file path) on the shared
 * audio player, animating while it plays and back to idle when it ends or stops.
 */
class NewVideoQuestionAudioView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    private var playback: Disposable? = null

    init {
        if (drawable == null) setImageResource(R.drawable.anim_video_question_audio)
    }

    /**
     * Plays the file; onComplete runs when it has ended (or failed). An empty path plays nothing
     * and completes at once.
     */
    fun playAudio(path: String, onComplete: (() -> Unit)? = null) {
        stopPlayback()
        if (path.isEmpty()) {
            onComplete?.invoke()
            return
        }
        startTrumpetAnimation()
        playback = RxExoAudio.singleton.play(AudioConfig.fromString(path))
            .subscribe({ }, {
                playback = null
                showIdleIcon()
                onComplete?.invoke()
            }, {
                playback = null
                showIdleIcon()
                onComplete?.invoke()
            })
    }

    fun startTrumpetAnimation() {
        (drawable as? AnimationDrawable)?.start()
    }

    fun showIdleIcon() {
        (drawable as? AnimationDrawable)?.let {
            it.stop()
            it.selectDrawable(0)
        }
    }

    /** Stops this button's audio, if it is playing. */
    fun stopIfPlaying() {
        if (playback != null) stopPlayback()
    }

    /** Stops the audio (this button's or the shared player's) and shows the idle icon. */
    fun stopPlayback() {
        playback?.dispose()
        playback = null
        RxExoAudio.singleton.stop()
        showIdleIcon()
    }

    /** Stops for good: the shared player is reset as well. */
    fun stopAudio() {
        playback?.dispose()
        playback = null
        RxExoAudio.singleton.reset()
        showIdleIcon()
    }
}
