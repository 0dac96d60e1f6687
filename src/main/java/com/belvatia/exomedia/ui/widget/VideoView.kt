package com.belvatia.exomedia.ui.widget

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.SurfaceView
import android.view.ViewGroup
import android.widget.FrameLayout
import com.belvatia.exomedia.ExoMedia
import com.belvatia.exomedia.core.Startable
import com.belvatia.exomedia.listener.VideoCompletionListener
import com.belvatia.exomedia.listener.VideoErrorListener
import com.belvatia.exomedia.listener.VideoStopListener
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.analytics.AnalyticsListener

/**
 * A video surface with its controls, played by ExoPlayer (built with ExoMedia's LoadControl).
 * Loading a source prepares it without playing; start() plays. The source can be given in HD and
 * SD; the controls switch between them at the current position.
 */
class VideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val player: SimpleExoPlayer = SimpleExoPlayer.Builder(context.applicationContext)
        .setLoadControl(ExoMedia.getLoadControl())
        .build()
    private val surfaceView = SurfaceView(context)

    val videoControls: VideoControls? = VideoControls(context)

    private var startInterceptor: Startable? = null
    private var analyticsListener: AnalyticsListener? = null
    private var completionListener: VideoCompletionListener? = null
    private var errorListener: VideoErrorListener? = null
    private var stopListener: VideoStopListener? = null

    private var hdUri: Uri? = null
    private var sdUri: Uri? = null
    private var useHd = true
    // Set by destroyView and release: the view plays nothing any more.
    private var released = false

    /** The address being played, or null before a source is set. */
    val videoUrl: String?
        get() = (if (useHd) hdUri ?: sdUri else sdUri ?: hdUri)?.toString()

    /** In milliseconds. */
    val currentPosition: Long
        get() = if (released) 0L else player.currentPosition

    /** In milliseconds; 0 while unknown. */
    val duration: Long
        get() = if (released) 0L else player.duration.takeIf { it > 0 } ?: 0L

    val isPlaying: Boolean
        get() = !released && player.isPlaying

    // Playback stalled: still buffering after STALL_TIMEOUT_MS with nothing more loaded.
    private var stallBufferedPosition = 0L
    private val stallCheck = Runnable {
        if (!released && player.playbackState == Player.STATE_BUFFERING && player.playWhenReady &&
            player.bufferedPosition <= stallBufferedPosition
        ) {
            stopListener?.onStop()
        }
    }

    init {
        addView(surfaceView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        videoControls?.let {
            it.videoView = this
            addView(it, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        player.setVideoSurfaceView(surfaceView)
        surfaceView.setOnClickListener { videoControls?.toggle() }
        player.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                removeCallbacks(stallCheck)
                if (state == Player.STATE_BUFFERING && player.playWhenReady) {
                    stallBufferedPosition = player.bufferedPosition
                    postDelayed(stallCheck, STALL_TIMEOUT_MS)
                }
                if (state == Player.STATE_ENDED) completionListener?.onCompletion()
            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {
                videoControls?.onPlaybackStateChanged(isPlaying)
            }

            override fun onPlayerError(error: ExoPlaybackException) {
                errorListener?.onError(error)
            }
        })
    }

    fun setStartInterceptor(interceptor: Startable?) {
        startInterceptor = interceptor
    }

    fun setAnalyticsListener(listener: AnalyticsListener?) {
        analyticsListener?.let { player.removeAnalyticsListener(it) }
        analyticsListener = listener
        listener?.let { player.addAnalyticsListener(it) }
    }

    fun setOnCompletionListener(listener: VideoCompletionListener?) {
        completionListener = listener
    }

    fun setOnErrorListener(listener: VideoErrorListener?) {
        errorListener = listener
    }

    fun setOnStopListener(listener: VideoStopListener?) {
        stopListener = listener
    }

    /**
     * Prepares the source without playing it. quality 1 plays the HD address, any other value the
     * SD one; a missing address falls back to the other.
     */
    fun setVideoURI(hd: Uri?, sd: Uri?, quality: Int) {
        if (released) return
        hdUri = hd
        sdUri = sd
        useHd = quality == 1
        videoControls?.setQuality(videoUrl == hd?.toString(), hd != null && sd != null)
        val uri = videoUrl ?: return
        player.setMediaItem(MediaItem.fromUri(uri))
        player.prepare()
    }

    /** Plays, unless the start interceptor holds it back. A stopped source is prepared again. */
    fun start() {
        if (released) return
        if (startInterceptor?.start() == true) return
        if (player.playbackState == Player.STATE_IDLE && player.mediaItemCount > 0) player.prepare()
        if (player.playbackState == Player.STATE_ENDED) player.seekTo(0)
        player.playWhenReady = true
    }

    fun pause() {
        if (released) return
        player.playWhenReady = false
    }

    /** Stops playing; the source and position stay, so start() goes on from there. */
    fun stopPlayback() {
        if (released) return
        player.playWhenReady = false
        player.stop()
    }

    fun seekTo(position: Long) {
        if (released) return
        player.seekTo(position)
    }

    /** Plays the source again from its beginning. */
    fun restart() {
        if (released) return
        player.seekTo(0)
        start()
    }

    /** Drops the source and the progress shown. */
    fun reset() {
        if (released) return
        player.stop()
        player.clearMediaItems()
        hdUri = null
        sdUri = null
        setPlaybackSpeed(1.0f)
        videoControls?.reset()
    }

    /** Back to the start of a new video: no progress shown, normal speed. */
    fun refresh() {
        if (released) return
        setPlaybackSpeed(1.0f)
        videoControls?.reset()
    }

    /** The user may seek on the seek bar (the video's progress is enabled). */
    fun skipIntro() {
        videoControls?.setSeekEnabled(true)
    }

    /** The user may not seek: the video plays through (its progress is disabled). */
    fun replay() {
        videoControls?.setSeekEnabled(false)
    }

    fun setTicks(ticks: List<Int>) {
        videoControls?.setTicks(ticks)
    }

    fun setExtraSpeeds(speeds: List<SpeedAdapter.SpeedItem>) {
        videoControls?.setExtraSpeeds(speeds)
    }

    fun isUiLocked(): Boolean = videoControls?.isUiLocked() ?: false

    internal fun setPlaybackSpeed(speed: Float) {
        if (released) return
        player.setPlaybackParameters(PlaybackParameters(speed))
    }

    /** Switches between the HD and SD address at the current position, when both exist. */
    internal fun switchQuality() {
        if (released || hdUri == null || sdUri == null) return
        val position = player.currentPosition
        useHd = !useHd
        videoControls?.setQuality(useHd, true)
        player.setMediaItem(MediaItem.fromUri(videoUrl!!), position)
        player.prepare()
    }

    /** The video can no longer be played here: playback stops and nothing starts it again. */
    fun destroyView() {
        if (released) return
        player.stop()
        videoControls?.hide()
        release()
    }

    fun release() {
        if (released) return
        released = true
        removeCallbacks(stallCheck)
        videoControls?.release()
        player.release()
    }

    companion object {
        private const val STALL_TIMEOUT_MS = 10_000L
    }
}
