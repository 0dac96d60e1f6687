/*
 * Wraps a SimpleExoPlayer and turns its state changes into calls on the module's listeners. The
 * caller sets a source with setDataSource, then calls prepare(). The prepared flag is cleared by
 * prepare and stopPlayback, so onPrepared fires once per preparation. stopPlayback clears the
 * media, so setDataSource and prepare are needed again before playing, and release ends the
 * player.
 */
package com.belvatia.exomedia

import android.content.Context
import android.net.Uri
import com.belvatia.exomedia.listener.VideoCompletionListener
import com.belvatia.exomedia.listener.VideoErrorListener
import com.belvatia.exomedia.listener.VideoStateListener
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource

/**
 * A player without a surface (used for audio) on ExoPlayer, built with ExoMedia's LoadControl.
 * It starts playing as soon as it is prepared; the listeners hear it become ready, end and fail.
 */
class VideoPlayer(context: Context) {

    /**
     * The player gets the application context, not the given one. The LoadControl is read once
     * here, so a later ExoMedia.setLoadControl does not reach this player.
     */
    private val player: SimpleExoPlayer = SimpleExoPlayer.Builder(context.applicationContext)
        .setLoadControl(ExoMedia.getLoadControl())
        .build()

    private var stateListener: VideoStateListener? = null
    private var completionListener: VideoCompletionListener? = null
    private var errorListener: VideoErrorListener? = null
    /**
     * True from the first STATE_READY after a prepare until the next prepare or stopPlayback.
     * Reaching READY again after rebuffering or a seek does not repeat onPrepared.
     */
    private var prepared = false

    init {
        player.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                when (state) {
                    Player.STATE_READY -> if (!prepared) {
                        prepared = true
                        stateListener?.onPrepared()
                    }
                    // Fires on every move into STATE_ENDED, without checking prepared.
                    Player.STATE_ENDED -> completionListener?.onCompletion()
                    else -> {
                    }
                }
            }

            override fun onPlayerError(error: ExoPlaybackException) {
                errorListener?.onError(error)
            }
        })
    }

    val isPlaying: Boolean
        get() = player.isPlaying

    /**
     * In milliseconds; 0 while unknown.
     */
    val duration: Long
        get() = player.duration.takeIf { it > 0 } ?: 0L

    val currentPosition: Long
        get() = player.currentPosition

    fun setVideoStateListener(listener: VideoStateListener?) {
        stateListener = listener
    }

    fun setCompletionListener(listener: VideoCompletionListener?) {
        completionListener = listener
    }

    fun setErrorListener(listener: VideoErrorListener?) {
        errorListener = listener
    }

    fun setDataSource(uri: Uri?) {
        // A null uri leaves any media item set earlier in place.
        uri ?: return
        player.setMediaItem(MediaItem.fromUri(uri))
    }

    /**
     * A given MediaSource is played; without one the uri is.
     */
    fun setDataSource(uri: Uri?, mediaSource: MediaSource?) {
        if (mediaSource != null) {
            player.setMediaSource(mediaSource)
        } else {
            setDataSource(uri)
        }
    }

    fun prepare() {
        prepared = false
        // Set before prepare, so the player starts by itself once it has buffered enough.
        player.playWhenReady = true
        player.prepare()
    }

    fun stopPlayback() {
        player.stop()
        // After this, prepare() alone has nothing to play, so setDataSource must come first.
        player.clearMediaItems()
        prepared = false
        stateListener?.onReset()
    }

    fun release() {
        player.release()
    }
}
