/*
 * Plays a word's pronunciation through the shared RxExoAudio singleton and animates this image
 * view's trumpet icon while the audio runs. playAudio works as a toggle: it stops current
 * playback, or else calls loadAndPlay, which picks a URL, stops earlier audio and then either
 * shows a toast when offline or starts the animation and subscribes to playback. Both error and
 * completion put back the static icon frame. The isComposition flag picks one of two icon sets and
 * has to match between start and stop calls so the reset frame fits the animation.
 */
package com.belvatia.activity.ui.word.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.belvatia.activity.rxexoaudio.AudioConfig
import com.belvatia.activity.rxexoaudio.RxExoAudio
import com.belvatia.activity.showToast
import com.belvatia.activity.utils.NetworkUtils
import com.belvatia.xxb.composition.R
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

class WordAudioView : AppCompatImageView {

    /**
     * Kept so stopAndShowIcon can stop it; null before the first animation, or when the resource
     * is not an AnimationDrawable.
     */
    private var animationDrawable: AnimationDrawable? = null

    /**
     * There is only an inflation constructor, so the view can't be built from a Context alone.
     */
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    fun playAudio(audioUK: String, audioUS: String, isComposition: Boolean = false) {
        // Because the player is a singleton, this stops audio started by any view instead of
        // starting this word.
        if (RxExoAudio.singleton.isPlaying()) stopPlayback(isComposition)
        else loadAndPlay(audioUK, audioUS, isComposition)
    }


    @SuppressLint("CheckResult")
    fun loadAndPlay(audioUK: String, audioUS: String, isComposition: Boolean = false) {
        // The UK URL wins, so ("", "us.mp3") plays us.mp3; when both are empty the method returns
        // without changing the icon.
        val url = if (audioUK.isNotEmpty()) audioUK else audioUS
        if (url.isEmpty()) return
        stopPlayback(isComposition)
        val audioConfig = AudioConfig.fromString(url)
        if (!NetworkUtils.isNetworkAvailable(context)) {
            context.showToast("暂无该单词音频，请连接网络重试")
            stopAndShowIcon(isComposition)
        } else {
            startIconAnimation(isComposition)
            // The subscription isn't kept, hence the CheckResult suppression; progress values go
            // to EmptyFloatConsumer.
            RxExoAudio.singleton.play(audioConfig)
                    .subscribe(EmptyFloatConsumer, Consumer<Throwable> {
                        stopAndShowIcon(isComposition)
                    }, Action { stopAndShowIcon(isComposition) })
        }
    }

    private fun stopAndShowIcon(isComposition: Boolean) {
        animationDrawable?.let {
            if (it.isRunning) it.stop()
        }
        setImageResource(if (isComposition) R.mipmap.ic_word_play_3 else R.mipmap.video_panel_word_play_icon_3)
    }

    /**
     * Any running animation is stopped first so the new frames start from the beginning.
     */
    private fun startIconAnimation(isComposition: Boolean) {
        animationDrawable?.let {
            if (it.isRunning) it.stop()
        }
        setImageResource(if (isComposition) R.drawable.bg_word_anim_trumpet else R.drawable.video_panel_bg_word_anim_trumpet)
        // If the resource is not an AnimationDrawable, the safe cast gives null and start is
        // skipped.
        animationDrawable = drawable as? AnimationDrawable
        animationDrawable?.start()
    }

    fun stopPlayback(isComposition: Boolean = false) {
        if (RxExoAudio.singleton.isPlaying()) {
            RxExoAudio.singleton.stop()
            stopAndShowIcon(isComposition)
        }
    }

    /**
     * Resetting the shared singleton affects every view that plays through it.
     */
    fun release() = RxExoAudio.singleton.reset()

    /**
     * Discards the Float values the play stream emits.
     */
    private object EmptyFloatConsumer : Consumer<Float> {
        override fun accept(t: Float) = Unit
    }
}
