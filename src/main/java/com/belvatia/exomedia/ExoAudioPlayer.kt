package com.belvatia.exomedia

import android.content.Context
import android.net.Uri
import com.belvatia.exomedia.listener.VideoCompletionListener
import com.belvatia.exomedia.listener.VideoErrorListener
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource

/**
 * An audio player on ExoPlayer, built with ExoMedia's LoadControl. A source is prepared paused:
 * resume plays it, pause holds it, rewind goes back to its start and restart plays it again from
 * the start. The listeners hear it end and fail.
 */
class ExoAudioPlayer(context: Context) {

    private val player: SimpleExoPlayer = SimpleExoPlayer.Builder(context.applicationContext)
        .setLoadControl(ExoMedia.getLoadControl())
        .build()

    private var completionListener: VideoCompletionListener? = null
    private var errorListener: VideoErrorListener? = null

    init {
        player.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                if (state == Player.STATE_ENDED) {
                    completionListener?.onCompletion()
                }
            }

            override fun onPlayerError(error: ExoPlaybackException) {
                errorListener?.onError(error)
            }
        })
    }

    fun setCompletionListener(listener: VideoCompletionListener?) {
        completionListener = listener
    }

    fun setErrorListener(listener: VideoErrorListener?) {
        errorListener = listener
    }

    /**
     * A given MediaSource is used; without one the uri is. With neither, the old source stays.
     */
    fun setMediaSource(uri: Uri?, mediaSource: MediaSource?) {
        player.playWhenReady = false
        if (mediaSource != null) {
            player.setMediaSource(mediaSource)
        } else if (uri != null) {
            player.setMediaItem(MediaItem.fromUri(uri))
        } else {
            return
        }
        player.prepare()
    }

    fun resume() {
        player.playWhenReady = true
    }

    fun pause() {
        player.playWhenReady = false
    }

    fun rewind() {
        player.seekTo(0)
    }

    fun restart() {
        player.seekTo(0)
        player.playWhenReady = true
    }

    /**
     * Stops playback at the end of a session; the player can take a new source afterwards.
     */
    fun finish() {
        player.playWhenReady = false
        player.stop()
    }

    fun release() {
        completionListener = null
        errorListener = null
        player.release()
    }
}
