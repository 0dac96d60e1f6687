/*
 * Plays one audio source at a time on a single shared player and exposes it as an Observable of
 * progress fractions, position over duration, that completes when playback ends. Each subscription
 * to play stops current playback, reuses or creates the player, installs fresh listeners, sets the
 * data source and prepares. After the player is prepared, CompletionNotifier ticks drive the
 * progress emissions. Disposing the latest subscription resets the player and its listeners, while
 * an error releases the player entirely.
 */
package com.belvatia.activity.rxexoaudio

import android.content.Context
import com.belvatia.activity.AppLike
import com.belvatia.exomedia.VideoPlayer
import com.belvatia.exomedia.listener.VideoCompletionListener
import com.belvatia.exomedia.listener.VideoErrorListener
import com.belvatia.exomedia.listener.VideoStateListener
import com.belvatia.exomedia.util.CompletionNotifier
import io.reactivex.Observable

class RxExoAudio private constructor(private val context: Context) {
    companion object {
        val singleton by lazy { RxExoAudio(AppLike.instance) }
    }

    private var player: VideoPlayer? = null


    private val timer = CompletionNotifier()

    // The emitter of the latest play(); only its disposal resets the shared player.
    private var owner: Any? = null

    /**
     * The existing player is stopped and reused. A new one is created only after release() has set
     * it to null.
     */
    private fun initPlayer() {
        stop()
        if (player == null) {
            player = VideoPlayer(context)
        }
    }

    @Synchronized
    fun isPlaying(): Boolean {
        return player?.isPlaying ?: false
    }

    @Synchronized
    fun release() {
        player?.release()
        player = null
        timer.stop()
        timer.setListener(null)
    }

    @Synchronized
    fun reset() {
        player?.stopPlayback()
        player?.setVideoStateListener(null)
        player?.setCompletionListener(null)
        player?.setErrorListener(null)
        timer.stop()
        timer.setListener(null)
    }

    @Synchronized
    fun stop() {
        player?.stopPlayback()
        timer.stop()
    }

    fun play(config: AudioConfig): Observable<Float> {
        return Observable.create { emitter ->
            initPlayer()
            owner = emitter
            // The identity check keeps an older subscription's disposal from clearing listeners
            // that a newer play() has installed on the same player.
            emitter.setCancellable { if (owner === emitter) reset() }
            timer.setListener(object : CompletionNotifier.Listener {
                override fun onTick() {
                    val currentPlayer = player
                    // Ticks are skipped while the duration is 0 or less, which would give an
                    // unusable fraction; for example, 1500 ms into 6000 ms emits 0.25.
                    if (currentPlayer != null && currentPlayer.duration > 0L) {
                        emitter.onNext(currentPlayer.currentPosition * 1F / currentPlayer.duration)
                    }
                }
            })
            player?.setVideoStateListener(object : VideoStateListener {
                override fun onReset() {
                }

                override fun onPrepared() {
                    emitter.onNext(0F)
                    timer.start()
                }
            })
            player?.setCompletionListener(object : VideoCompletionListener {
                override fun onCompletion() {
                    stop()
                    emitter.onComplete()
                }
            })
            player?.setErrorListener(object : VideoErrorListener {
                override fun onError(e: Exception?): Boolean {
                    // A null exception is replaced, so the stream still ends with an error.
                    emitter.onError(e ?: IllegalStateException("audio playback failed"))
                    return true
                }
            })
            if (config.sourceType == AudioConfig.SOURCE_TYPE_URI) {
                player?.setDataSource(config.uri)
            } else if (config.sourceType == AudioConfig.SOURCE_TYPE_PATH) {
                player?.setDataSource(null, MediaSourceFactory.fromString(context, config.path))
            } else if (config.sourceType == AudioConfig.SOURCE_TYPE_RAW_RES) {
                player?.setDataSource(null, MediaSourceFactory.fromRawRes(context, config.rawResId))
            } else if (config.sourceType == AudioConfig.SOURCE_TYPE_FILE) {
                player?.setDataSource(null, MediaSourceFactory.fromFile(context, config.file))
            }
            player?.prepare()
        }.doOnError { release() }
    }
}
