/*
 * Ties the inflated buttons, a TickSeekBar and a speed list to the VideoView in videoView. Clicks
 * and progress updates go through that view and do nothing while it is null. The VideoView drives
 * these controls through the internal methods. onPlaybackStateChanged runs the CompletionNotifier
 * while playing, and each tick pulls position and duration into the seek bar and time labels. A
 * user drag runs from onStartTrackingTouch to onStopTrackingTouch, and userSeeking keeps ticks
 * from moving the thumb in between. uiLocked and showingQuestionPanel decide what show, hide and
 * updateBars reveal.
 */
package com.belvatia.exomedia.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvatia.activity.R
import com.belvatia.exomedia.listener.ControlsVisibilityListener
import com.belvatia.exomedia.listener.MuteListener
import com.belvatia.exomedia.listener.ProgressListener
import com.belvatia.exomedia.listener.SeekUserListener
import com.belvatia.exomedia.listener.VideoButtonListener
import com.belvatia.exomedia.listener.VideoProgressListener
import com.belvatia.exomedia.listener.VolumeListener
import com.belvatia.exomedia.util.CompletionNotifier

/**
 * The controls over a VideoView: play/pause, seek bar with question ticks, speed list, HD/SD
 * switch, casting and replay buttons, and a UI lock. Each button asks the button listener first;
 * when it returns false the controls handle the click themselves.
 */
class VideoControls @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /**
     * Set by VideoView when it adds these controls.
     */
    internal var videoView: VideoView? = null

    private var buttonListener: VideoButtonListener? = null
    private var visibilityListener: ControlsVisibilityListener? = null
    /**
     * Called with the new lock state on each lock click.
     */
    private var lockListener: MuteListener? = null
    /**
     * Receives the factor picked in the speed list, e.g. 1.25f.
     */
    private var speedListener: VolumeListener? = null
    private var seekListener: ProgressListener? = null
    private var seekUserListener: SeekUserListener? = null
    private var progressListener: VideoProgressListener? = null

    /** Whether the controls are shown. */
    var isVisible = true
        private set
    /**
     * While true, updateBars hides both bars and the speed list. show() still makes the view
     * itself visible.
     */
    private var uiLocked = false
    // While a question panel covers the video, taps do not bring the controls back.
    private var showingQuestionPanel = false
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch. updateProgress then leaves the
     * thumb and position text to the drag.
     */
    private var userSeeking = false
    /**
     * Position when the drag began, passed to seekListener as the first argument.
     */
    private var seekFrom = 0L

    private val topBar: View
    private val bottomBar: View
    private val lockView: ImageView
    private val playView: ImageView
    private val positionView: TextView
    private val durationView: TextView
    private val qualityView: TextView
    private val seekBar: TickSeekBar
    private val speedList: RecyclerView
    private val speedAdapter = SpeedAdapter { onSpeedSelected(it) }
    /**
     * At the default 50 ms interval, this updates the progress about 20 times a second while
     * playing.
     */
    private val progressNotifier = CompletionNotifier()

    init {
        LayoutInflater.from(context).inflate(R.layout.exomedia_default_controls_mobile, this)
        topBar = findViewById(R.id.exomedia_controls_top_ll)
        bottomBar = findViewById(R.id.exomedia_controls_bottom_ll)
        lockView = findViewById(R.id.exomedia_controls_lock_iv)
        playView = findViewById(R.id.exomedia_controls_play_iv)
        positionView = findViewById(R.id.exomedia_controls_position_tv)
        durationView = findViewById(R.id.exomedia_controls_duration_tv)
        qualityView = findViewById(R.id.exomedia_controls_quality_tv)
        seekBar = findViewById(R.id.exomedia_controls_seek)
        speedList = findViewById(R.id.exomedia_controls_speed_rv)
        speedList.layoutManager = LinearLayoutManager(context)
        speedList.adapter = speedAdapter
        // setExtraSpeeds re-adds these defaults each time, so extras replace earlier extras rather
        // than adding to them.
        speedAdapter.setItems(DEFAULT_SPEEDS)

        playView.setOnClickListener {
            // The `!= true` test means a null listener and a false return both fall through to the
            // built-in play/pause toggle.
            if (buttonListener?.onPlayClick() != true) videoView?.run { if (isPlaying) pause() else start() }
        }
        findViewById<View>(R.id.exomedia_controls_replay_iv).setOnClickListener {
            if (buttonListener?.onReplayClick() != true) videoView?.restart()
        }
        findViewById<View>(R.id.exomedia_controls_lelink_iv).setOnClickListener {
            // There is no built-in handling, so the return value is ignored and the click does
            // nothing without a listener.
            buttonListener?.onLelinkClick()
        }
        findViewById<View>(R.id.exomedia_controls_speed_tv).setOnClickListener {
            // The list opens here and closes on a selection, on hide(), or when the lock is
            // switched on.
            if (buttonListener?.onSpeedClick() != true) speedList.visibility = View.VISIBLE
        }
        qualityView.setOnClickListener {
            if (buttonListener?.onQualityClick() != true) videoView?.switchQuality()
        }
        lockView.setOnClickListener {
            uiLocked = !uiLocked
            updateBars()
            lockListener?.onMuted(uiLocked)
        }
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only drags write the label here; updateProgress writes it for playback-driven
                // progress.
                if (fromUser) positionView.text = formatTime(progress.toLong())
            }

            override fun onStartTrackingTouch(bar: SeekBar) {
                userSeeking = true
                // Read before any seek, so the listener gets both ends of the drag; it is 0 with
                // no videoView.
                seekFrom = videoView?.currentPosition ?: 0L
                seekUserListener?.onSeekUser()
            }

            override fun onStopTrackingTouch(bar: SeekBar) {
                userSeeking = false
                val to = bar.progress.toLong()
                // The progress is already in milliseconds because updateProgress sets max to the
                // duration. Example: dragging from 30000 to 45000 seeks to 45000 and reports
                // onProgress(30000, 45000).
                videoView?.seekTo(to)
                seekListener?.onProgress(seekFrom, to)
            }
        })
        progressNotifier.setListener(object : CompletionNotifier.Listener {
            override fun onTick() {
                updateProgress()
            }
        })
    }

    fun setButtonListener(listener: VideoButtonListener?) {
        buttonListener = listener
    }

    fun setVisibilityListener(listener: ControlsVisibilityListener?) {
        visibilityListener = listener
    }

    fun setUiLockStateChangeListener(listener: MuteListener?) {
        lockListener = listener
    }

    fun setSpeedRateChangeListener(listener: VolumeListener?) {
        speedListener = listener
    }

    fun setSeekStateChangeListener(listener: ProgressListener?) {
        seekListener = listener
    }

    fun setUserChangePlayProgressListener(listener: SeekUserListener?) {
        seekUserListener = listener
    }

    fun setProgressUpdateListener(listener: VideoProgressListener?) {
        progressListener = listener
    }

    /**
     * A question panel now covers the video: the controls hide and stay hidden until playback
     * starts again.
     */
    fun setCurrentIsShowingQuestionPanel() {
        // Set before hide(), so show() returns early from then on. Only
        // onPlaybackStateChanged(true) clears it.
        showingQuestionPanel = true
        hide()
    }

    fun isUiLocked(): Boolean = uiLocked

    fun show() {
        // isVisible stays false here, so each toggle tries show() again.
        if (showingQuestionPanel) return
        isVisible = true
        visibility = View.VISIBLE
        updateBars()
        visibilityListener?.onControlsVisible()
    }

    fun hide() {
        isVisible = false
        // Closing the list here means the next show() starts with it closed.
        speedList.visibility = View.GONE
        visibility = View.GONE
        visibilityListener?.onControlsHidden()
    }

    /** A tap on the video shows hidden controls and hides shown ones. */
    fun toggle() {
        if (isVisible) hide() else show()
    }

    internal fun setExtraSpeeds(speeds: List<SpeedAdapter.SpeedItem>) {
        speedAdapter.setItems(DEFAULT_SPEEDS + speeds)
    }

    internal fun setTicks(ticks: List<Int>) {
        seekBar.setTicks(ticks)
    }

    internal fun setSeekEnabled(enabled: Boolean) {
        seekBar.isEnabled = enabled
    }

    internal fun setQuality(hd: Boolean, switchable: Boolean) {
        // With switchable false the button is gone, so switchQuality cannot be reached from the
        // controls.
        qualityView.text = if (hd) "高清" else "标清"
        qualityView.visibility = if (switchable) View.VISIBLE else View.GONE
    }

    internal fun onPlaybackStateChanged(playing: Boolean) {
        playView.setImageResource(if (playing) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play)
        if (playing) {
            // Playing is what lifts the hold set by setCurrentIsShowingQuestionPanel.
            showingQuestionPanel = false
            progressNotifier.start()
        } else {
            progressNotifier.stop()
            // Ticks have stopped, so one last update shows the exact position where playback
            // paused.
            updateProgress()
        }
    }

    /** Back to the start: no progress, normal speed. */
    internal fun reset() {
        progressNotifier.stop()
        // With max 0, TickSeekBar draws no tick dots until the next updateProgress sets a
        // duration.
        seekBar.max = 0
        seekBar.progress = 0
        positionView.text = formatTime(0)
        durationView.text = formatTime(0)
        // This only moves the highlight; the player's speed is set separately by the VideoView.
        speedAdapter.select(1.0f)
    }

    internal fun release() {
        progressNotifier.stop()
        // Clearing the listener also drops the notifier's reference to these controls.
        progressNotifier.setListener(null)
    }

    private fun updateBars() {
        val barVisibility = if (uiLocked) View.GONE else View.VISIBLE
        topBar.visibility = barVisibility
        bottomBar.visibility = barVisibility
        // Locking closes the list; unlocking does not reopen it.
        if (uiLocked) speedList.visibility = View.GONE
        lockView.setImageResource(if (uiLocked) android.R.drawable.ic_lock_lock else android.R.drawable.ic_lock_idle_lock)
    }

    private fun onSpeedSelected(item: SpeedAdapter.SpeedItem) {
        speedList.visibility = View.GONE
        // The list closes first, then the player changes speed, then the listener hears the new
        // factor.
        videoView?.setPlaybackSpeed(item.speed)
        speedListener?.onVolume(item.speed)
    }

    private fun updateProgress() {
        val view = videoView ?: return
        val duration = view.duration
        val position = view.currentPosition
        if (!userSeeking) {
            // A duration of 0 while unknown gives max 0, which also hides the tick dots.
            seekBar.max = duration.toInt()
            seekBar.progress = position.toInt()
            positionView.text = formatTime(position)
        }
        // The duration label and the listener still update during a drag.
        durationView.text = formatTime(duration)
        progressListener?.onProgressUpdate(position, duration)
    }

    private fun formatTime(ms: Long): String {
        val seconds = ms / 1000
        // Minutes do not roll over into hours: 3725000 ms is 3725 s, shown as 62:05.
        return String.format("%02d:%02d", seconds / 60, seconds % 60)
    }

    companion object {
        /**
         * Includes 1.0f, so the row that reset() selects exists.
         */
        private val DEFAULT_SPEEDS = listOf(
            SpeedAdapter.SpeedItem("0.75x", 0.75f),
            SpeedAdapter.SpeedItem("1.0x", 1.0f),
            SpeedAdapter.SpeedItem("1.25x", 1.25f)
        )
    }
}
