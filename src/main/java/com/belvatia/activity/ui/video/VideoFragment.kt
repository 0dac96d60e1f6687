/*
 * Hosts a lesson video player and wires its controls, error screen, interactive question panel and
 * Lelink casting to a presenter. In onViewCreated, listeners are attached to the player and its
 * controls, then a VideoPresenter is created and started. From then on, player events are
 * forwarded to the presenter and the presenter drives the fragment through the interface methods
 * it implements. The isActive and useOptionPanel flags are shared with the dialog click listeners
 * and decide whether a resume starts the player or the question countdown. releaseListeners, run
 * from onDestroyView, detaches all of this and drops the presenter.
 */
package com.belvatia.activity.ui.video

import android.animation.ValueAnimator
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationSet
import android.widget.FrameLayout
import androidx.annotation.RequiresApi
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.belvatia.activity.AppLike
import com.belvatia.activity.analytics2.SensorsTracker
import com.belvatia.activity.data.model.course.CourseVideoBean
import com.belvatia.activity.extensions.dpToPx
import com.belvatia.activity.lelink.LelinkManager
import com.belvatia.activity.lelink.LelinkPlayerListenerAdapter
import com.belvatia.activity.lelink.LelinkViewModel
import com.belvatia.activity.lelink.LelinkViewModelFactory
import com.belvatia.activity.mainScope
import com.belvatia.activity.ui.base.BaseFragment
import com.belvatia.activity.ui.base.Listenable
import com.belvatia.activity.ui.base.Playable
import com.belvatia.activity.utils.AnimatorHelper
import com.belvatia.activity.widget.dialog.DialogCallback
import com.belvatia.activity.widget.dialog.MessageDialog
import com.belvatia.activity.widget.dialog.PlaceholderDialog
import com.belvatia.activity.widget.dialog.VideoTaskExitDialog
import com.belvatia.activity.widget.video.VideoDownloadManager
import com.belvatia.activity.widget.video.VideoOptionPanelManager
import com.belvatia.exomedia.core.Startable
import com.belvatia.exomedia.listener.ControlsVisibilityListener
import com.belvatia.exomedia.listener.MuteListener
import com.belvatia.exomedia.listener.ProgressListener
import com.belvatia.exomedia.listener.SeekUserListener
import com.belvatia.exomedia.listener.VideoButtonListener
import com.belvatia.exomedia.listener.VideoCompletionListener
import com.belvatia.exomedia.listener.VideoErrorListener
import com.belvatia.exomedia.listener.VideoProgressListener
import com.belvatia.exomedia.listener.VideoStopListener
import com.belvatia.exomedia.listener.VolumeListener
import com.belvatia.exomedia.ui.widget.SpeedAdapter
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.fragment_video_new.*
import kotlinx.android.synthetic.main.layout_video_interact_panel.*
import kotlinx.android.synthetic.main.layout_video_lelink_holder.*
import kotlinx.android.synthetic.main.layout_video_lelink_panel.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class VideoFragment : BaseFragment(), VideoPresenter2, Playable {

    /**
     * There are two argument layouts: a parcelable CourseVideoBean.Data with optional sensor
     * properties, or flat id, URL and size fields for an HD and an SD source.
     */
    companion object {
        /**
         * The video and sensor properties are stored as parcelables under "video" and "sensors"; a
         * null sensors argument is stored as a null entry.
         */
        fun newInstance(
            video: CourseVideoBean.Data,
            sensors: CourseVideoBean.SensorProperties? = null,
            progressEnable: Boolean = true,
            isVipCourse: Boolean = false
        ): VideoFragment {
            return VideoFragment().apply {
                this.arguments = Bundle().apply {
                    putParcelable("video", video)
                    putParcelable("sensors", sensors)
                    putBoolean("progress_enable", progressEnable)
                    putBoolean("isVipCourse", isVipCourse)
                }
            }
        }
        /**
         * Same as createInstance with md5 fixed to true.
         */
        fun newInstance(id: String, title: String, expire: Long, url: String, size: Int, sdUrl: String, sdSize: Int, isVipCourse: Boolean) =
            createInstance(id, title, expire, url, size, sdUrl, sdSize, true,isVipCourse)

        /**
         * Stores the HD and SD URLs and sizes under separate keys, alongside the expiry, the md5
         * flag and the VIP flag.
         */
        fun createInstance(id: String, title: String, expire: Long, url: String, size: Int, sdUrl: String, sdSize: Int, md5: Boolean, isVipCourse: Boolean) =
            VideoFragment().apply {
                this.arguments = Bundle().apply {
                    putString("id", id)
                    putString("title", title)
                    putLong("expire", expire)
                    putString("url", url)
                    putInt("size", size)
                    putString("sdUrl", sdUrl)
                    putInt("sdSize", sdSize)
                    putBoolean("md5", md5)
                    putBoolean("isVipCourse", isVipCourse)
                }
            }
    }




    /**
     * Stays true until answerQuestion inflates the interaction stub; a ViewStub can be inflated
     * only once, so later questions reuse the inflated panel.
     */
    private var layoutInteractPending = true
    /**
     * Set by the option panel's countdown callback. While true, resume and continue actions
     * restart the question countdown instead of the player.
     */
    internal var useOptionPanel = false
    private var tipRunnable: Runnable? = null
    /**
     * When true, the back key, the play button and the panel's back button open the exit dialog
     * instead of just pausing.
     */
    private var isExitPending = false
    /**
     * Set when the play button or the panel's back button pauses without the exit dialog;
     * onVisible then returns before resuming the countdown.
     */
    private var isDialogSuppressed = false
    private var exitDialog: VideoTaskExitDialog? = null
    private var confirmDialog: PlaceholderDialog? = null
    /**
     * Set by loadVideo; after that, the retry button restarts the player instead of asking the
     * presenter for the start view.
     */
    private var hasVideoSource = false
    private var progressCallback: Playable.ProgressListener? = null
    internal var presenter: VideoView2? = null
    private var tipDialog: MessageDialog? = null
    private var popupDialog: MessageDialog? = null
    /**
     * Wall-clock milliseconds at view creation; onPlaybackFinished reports the seconds elapsed
     * since then.
     */
    private var startTime = 0L
    /**
     * Set by local or cast completion before onPlaybackFinished, which checks it; also passed to
     * setControlsVisible on pause.
     */
    private var isCompleted = false
    private var fadeAnimator: ValueAnimator? = null
    private var slideAnimator: ValueAnimator? = null
    private var tipAnimation: AnimationSet? = null

    // false while the fragment is paused or hidden; resumePlayback() does nothing then
    internal var isActive = true



    /**
     * Hands the current URL and position to the Lelink SDK, converting milliseconds to whole
     * seconds (for example, 95500 ms is sent as 95). Callbacks are posted to the holder view so
     * the UI changes run on its thread. Completion finishes the lesson; a stop returns to local
     * playback.
     */
    private fun startLelinkCast() {
        videoView?.let { view ->
            LelinkManager.instance.playMedia(view.videoUrl ?: "", view.currentPosition.toInt() / 1000, object : LelinkPlayerListenerAdapter() {
                override fun onCompletion() {
                    lelink_holder_fl?.post {
                        lelink_service_panel?.hide()
                        lelink_holder_fl?.visibility = View.GONE
                        isCompleted = true
                        onPlaybackFinished()
                    }
                }

                override fun onStop() {
                    lelink_holder_fl?.post {
                        lelink_service_panel?.hide()
                        lelink_holder_fl?.visibility = View.GONE
                        resumePlayback()
                    }
                }
            })
        }
    }



    /**
     * Starts local playback only when the fragment is active and the cast holder is not covering
     * the player; the device panel is hidden first.
     */
    private fun resumePlayback() {
        if (!isActive) {
            return
        }
        if (lelink_holder_fl?.visibility == View.VISIBLE) {
            return
        }
        lelink_service_panel?.hide()
        videoView?.start()
    }

    /**
     * Notifies the presenter and reports the elapsed seconds, for example 125 when the view was
     * created 125000 ms earlier. Does nothing unless isCompleted was already set.
     */
    private fun onPlaybackFinished() {
        if (isCompleted) {
            presenter?.onCompletion()
            progressCallback?.onTick((System.currentTimeMillis() - startTime) / 1000)
        }
    }


    /**
     * A non-null parent means the stub is not inflated yet. The first call inflates it and binds a
     * LelinkViewModel scoped to this fragment: choosing a device shows its name and starts
     * casting, and the panel's close callback resumes local playback. Later calls only show the
     * panel.
     */
    private fun showLelinkPanel() {
        context ?: return
        if (lelink_panel_stub?.parent != null) {
            lelink_panel_stub.inflate()
            // context was checked for null above.
            val factory = LelinkViewModelFactory(context!!)
            val viewModel = ViewModelProvider(this, factory).get(LelinkViewModel::class.java)
            viewModel.serviceInfo.observe(this, Observer<LelinkServiceInfo> { info ->
                showLelinkName(info.name)
                startLelinkCast()
            })
            lelink_service_panel?.bind(this, viewModel) {
                resumePlayback()
            }
        }
        lelink_service_panel?.show()
    }


    /**
     * Pauses the player and the countdown and clears isActive so nothing resumes behind the
     * dialog. It then shows a dialog that cannot be cancelled and whose buttons either finish the
     * activity or continue the lesson.
     */
    private fun showExitDialog() {
        val context = activity ?: return
        context.videoView?.pause()
        isActive = false
        if (useOptionPanel) context.video_panel?.stop()
        exitDialog = VideoTaskExitDialog(context).apply {
            setLeftButton("我要退出", ExitClickListener(context, this@VideoFragment))
            setRightButton("继续学习", ContinueClickListener(context, this@VideoFragment))
            setCanceledOnTouchOutside(false)
            setCancelable(false)
            // Showing the dialog while it cannot take focus lets the fullscreen flags be applied
            // to its decor view first; focusability is restored afterwards so the buttons receive
            // input.
            window?.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            show()
            window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_FULLSCREEN
            window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
    }

    /**
     * Only installs callbacks on the resource loading layout: dismiss shows the presenter's end
     * view, cancel hides loading, and back finishes the activity.
     */
    override fun pausePlayback() {
        video_load_res_layout?.listener = object : DialogCallback {
            override fun onStart() {}

            override fun onDismiss() {
                presenter?.showEndView()
            }

            override fun onCancel() {
                presenter?.hideLoading()
            }

            override fun onClickBack() {
                finishActivity()
            }
        }
    }


    override fun startPlayback() {
        videoView?.stopPlayback()
        // A visible error layout also makes the start interceptor from onViewCreated return true,
        // until retry hides it.
        layout_error?.visibility = View.VISIBLE
    }



    override fun releasePlayer() {
      video_load_res_layout?.release()
        video_load_res_layout?.visibility = View.GONE
    }


    override fun onViewResumed() {
        videoView?.stopPlayback()
        video_error_title_tv?.text = "视频无法播放，请您检查网络"
        layout_error?.visibility = View.VISIBLE
    }

    override fun onViewDestroyed() {
        videoView?.destroyView()
    }

    override fun onReplay() {
        videoView?.replay()
    }



    fun finishActivity() {
        activity?.finish()
    }

    override fun nextQuestion() {
        videoView?.refresh()
    }


    /**
     * The player and control listeners are detached as soon as the view is torn down.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        releaseListeners()
    }


    override fun onFirstAppear() {
        presenter?.hideControls()
    }

    /**
     * Pauses like pause(), then passes the position in whole seconds to setScreenOrientation, or
     * -1 once the position has reached the duration. For example, 42500 of 60000 ms gives 42.
     * Nothing is reported at position 0.
     */
    override fun onInvisible() {
        super.onInvisible()
        videoView?.pause()
        isActive = false
        if (useOptionPanel) video_panel?.stop()
        videoView?.run {
            val duration = this.duration
            val position = this.currentPosition
            if (position > 0) {
                presenter?.setScreenOrientation((if (position < duration) position / 1000 else -1L).toInt())
            }
        }
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Consumes only the back key, and only while isExitPending is true, in which case it shows
        // the exit dialog; otherwise it returns false so default back handling runs.
        return keyCode == KeyEvent.KEYCODE_BACK && isExitPending.also { if (it) showExitDialog() }
    }


    override fun onPause() {
        super.onPause()
        video_panel?.pause()
        presenter?.setControlsVisible(isCompleted)
        // Paired with onPageStart in onResume so analytics can time the page.
        MobclickAgent.onPageEnd("VideoPlay")
    }

    override fun onResume() {
        super.onResume()
        presenter?.resume()
        video_panel?.start()
        MobclickAgent.onPageStart("VideoPlay")
    }

    /**
     * Listeners are attached first and the presenter is created last. Each listener reaches the
     * presenter through a safe call, so events that arrive before the presenter exists are
     * dropped.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        startTime = System.currentTimeMillis()
        videoView?.videoControls?.setVisibilityListener(ControlsListener())
        videoView?.videoControls?.setUiLockStateChangeListener(object : MuteListener {
            override fun onMuted(isLocked: Boolean) {
                // The bottom margin depends on both the lock state and whether the controls are
                // showing.
                val show = videoView?.run { videoControls?.isVisible == true } ?: false
                updateBottomMargin(show, isLocked)
            }
        })
        videoView?.videoControls?.setSpeedRateChangeListener(object : VolumeListener {
            override fun onVolume(speedRate: Float) {
                presenter?.setPlaybackSpeed(speedRate)
            }
        })
        videoView?.videoControls?.setSeekStateChangeListener(object : ProgressListener {
           override fun onProgress(progress: Long, duration: Long) {
                presenter?.updateProgress(progress, duration)
            }
        })
        // Hides the error screen first so the start interceptor no longer reports it, then retries
        // either the player or the presenter's start flow.
        retry_button?.setOnClickListener {
            layout_error?.visibility = View.GONE
            if (hasVideoSource) {
                videoView?.restart()
            } else {
                presenter?.showStartView()
            }
        }
        video_error_back_iv?.setOnClickListener { activity?.finish() }
        videoView?.setStartInterceptor(object : Startable {
            override fun start(): Boolean {
                // Returns true while the error layout is visible, so every start attempt is
                // checked against the error screen.
                return layout_error.visibility == View.VISIBLE
            }
         })
        videoView?.setAnalyticsListener(object : AnalyticsListener {
            override fun onPlayerStateChanged(eventTime: AnalyticsListener.EventTime, playWhenReady: Boolean, playbackState: Int) {
                presenter?.onPlayerStateChanged(eventTime, playWhenReady, playbackState)
            }
        })
        videoView?.setOnStopListener(object : VideoStopListener {
            override fun onStop() {
                presenter?.showErrorView()
            }
        })
        videoView?.setOnCompletionListener(object : VideoCompletionListener {
            override fun onCompletion() {
                isCompleted = true
                onPlaybackFinished()
            }
        })
        videoView?.setOnErrorListener(object : VideoErrorListener {
            override fun onError(e: Exception): Boolean {
                presenter?.showPlayError(videoView?.currentPosition ?: 0L, e)
                // Returning true marks the error as handled once the presenter has shown it.
                return true
            }
        })
        videoView?.videoControls?.setUserChangePlayProgressListener(object : SeekUserListener {
            override fun onSeekUser() {
                presenter?.hidePlaceholder()
            }
        })
        videoView?.videoControls?.setProgressUpdateListener(object : VideoProgressListener {
            override fun onProgressUpdate(position: Long, duration: Long) {
                videoView?.run {
                    // Forwards progress in whole seconds and only while playing (61800 ms is sent
                    // as 61); ticks while paused are not forwarded.
                    if (isPlaying) {
                        presenter?.setProgress(position / 1000)
                    }
                }
            }
        })

        // Makes the loading overlay take taps so they do not reach the player beneath it.
        video_load_res_layout?.setOnClickListener(TrackClickListener)
        // Buttons that return false get no handling from this fragment.
        videoView?.videoControls?.setButtonListener(object : VideoButtonListener {
            override fun onLelinkClick(): Boolean {
                SensorsTracker.track("a_click_video_lelink")
                // Local playback is stopped before the device panel opens, so only the cast device
                // plays.
                videoView?.pause()
                videoView?.stopPlayback()
                showLelinkPanel()
                return true
            }

            override fun onCaptionClick(): Boolean {
                return false
            }

            override fun onSpeedClick(): Boolean {
                return false
            }

            override fun onQualityClick(): Boolean {
                return false
            }

            override fun onReplayClick(): Boolean {
                presenter?.showReplayButton()
                videoView?.pause()
                return true
            }
            override fun onNextClick(): Boolean {
                return false
            }

            override fun onFullscreenClick(): Boolean {
                return false
            }

            @RequiresApi(Build.VERSION_CODES.KITKAT)
            override fun onPlayClick(): Boolean {
                // Clears isActive so resumePlayback does nothing, then either opens the exit
                // dialog or pauses and installs an empty listener on a Listenable host.
                isActive = false
                if (isExitPending) {
                    showExitDialog()
                } else {
                    videoView?.pause()
                    isDialogSuppressed = true
                    (activity as? Listenable)?.setListener(object : Listenable.Listener {})
                }
                return true
            }
        })

        presenter = VideoPresenter(context, this)
        presenter?.start()
    }


    /**
     * Restores isActive, but resumes the countdown only when no dialog is showing and no earlier
     * pause suppressed it; the player itself is not started here.
     */
    override fun onVisible() {
        super.onVisible()
        isActive = true
        if (isDialogSuppressed) return
        if (tipDialog?.isShowing == true) return
        if (popupDialog?.isShowing == true) return
        if (exitDialog?.isShowing == true) return
        if (confirmDialog?.isShowing == true) return
        if (useOptionPanel) video_panel?.resumeCountDown()
    }

    override fun pause() {
        videoView?.pause()
        isActive = false
        if (useOptionPanel) video_panel?.stop()
    }

    override fun previousQuestion() {
        video_load_res_layout?.setCompleteStatus()
    }

    /**
     * Restarts the countdown when the option panel is active. Otherwise it starts the player only
     * if no exit or confirm dialog is showing, the VIP overlay and the device panel are hidden,
     * and the presenter does not report false for isPlaying; a null presenter does not block the
     * start.
     */
    override fun resume() {
        isActive = true
        if (exitDialog?.isShowing == true) return
        if (confirmDialog?.isShowing == true) return
        if (useOptionPanel) {
            video_panel?.resumeCountDown()
        } else {
            if (video_vip_cl?.visibility == View.VISIBLE) return
            if (lelink_service_panel?.shown == true) return
            if (presenter?.isPlaying() == false) return
            videoView?.start()
        }
    }

    override fun restartVideo() {
        video_load_res_layout?.visibility = View.VISIBLE
        video_load_res_layout?.retryLoad()
    }

    override fun seekTo(position: Long) {
        videoView?.seekTo(position)
    }

    override fun saveProgress() {
        resumePlayback()
    }

    /**
     * Shows the message for 3 seconds. The view is looked up again after the delay, so a view that
     * was torn down in the meantime is skipped.
     */
    override fun selectQuality(content: String) {
        context ?: return
        video_message_tip?.run {
            text = content
            visibility = View.VISIBLE
            mainScope().launch {
                delay(3000)
                video_message_tip?.visibility = View.GONE
            }
        }
    }


    override fun checkNetwork() {
        videoView?.stopPlayback()
        video_error_title_tv?.text = "视频加载失败，请重新尝试"
        layout_error?.visibility = View.VISIBLE
    }

    override fun skipIntro() {
        videoView?.skipIntro()
    }

    private fun setFloatingParentVisible(isVisible: Boolean) {
        video_floating_parent?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Lifts the info block above the controls: 84 dp when the controls show and the UI is
     * unlocked, otherwise 30 dp. For example, locked with the controls visible gives 30 dp. It
     * only applies when the parent uses FrameLayout params.
     */
    private fun updateBottomMargin(controlsVisible: Boolean, uiLocked: Boolean) {
        val bottomMargin = if (!uiLocked && controlsVisible) 84.dpToPx() else 30.dpToPx()
        (left_bottom_info_ll?.layoutParams as? FrameLayout.LayoutParams)?.let {
            it.setMargins(it.leftMargin, it.topMargin, it.rightMargin, bottomMargin.toInt())
        }
    }

    /**
     * Keeps the bottom margin in step with control visibility; showing the controls also calls
     * fullScreen().
     */
    private inner class ControlsListener : ControlsVisibilityListener {
        override fun onControlsVisible() {
            val isLocked = videoView?.run { isUiLocked() } ?: false
            updateBottomMargin(true, isLocked)
            fullScreen()
        }

        override fun onControlsHidden() {
            val isLocked = videoView?.run { isUiLocked() } ?: false
            updateBottomMargin(false, isLocked)
        }
    }

    /**
     * Halts the player, inflates the question layout once, and installs a fresh callback on each
     * call that captures this position; onNext later hands that position to setBufferedPosition.
     */
    override fun answerQuestion(questionWrapper: CourseVideoBean.VideoQuestionWrapper, position: Long) {
        videoView?.videoControls?.setCurrentIsShowingQuestionPanel()
        videoView?.pause()
        videoView?.stopPlayback()
        if (layoutInteractPending) {
            layout_interact?.inflate()
            layoutInteractPending = false
        }
        video_panel?.callback = object : VideoOptionPanelManager.Callback {
            override fun onAnswerSelected(question: CourseVideoBean.VideoQuestion, optionIndex: Int) {
                presenter?.showQuestion(question, optionIndex)
            }
            override fun onCountDownState(isStart: Boolean) {
                // Countdown start and stop are what switch the resume paths between the countdown
                // and the player.
                useOptionPanel = isStart
            }
            override fun onClickBack() {
                videoView?.pause()
                if (useOptionPanel) video_panel?.stop()
                if (isExitPending) {
                    showExitDialog()
                } else {
                    isDialogSuppressed = true
                    (activity as? Listenable)?.setListener(object : Listenable.Listener {})
                }
            }
            override fun onRetry() {
                videoView?.pause()
                setFloatingParentVisible(false)
            }

            override fun onNext() {
                presenter?.setBufferedPosition(position)
                setFloatingParentVisible(true)
            }
        }
        video_panel?.setData(questionWrapper)
    }


    override fun setAnsweredIndexes(ticks: List<Int>) {
        videoView?.setTicks(ticks)
    }

    /**
     * Resets the player and adds 1.5x and 2.0x speeds for admin accounts. It then passes the HD
     * and SD URIs with mode 1 when md5Check is true and 2 otherwise; a null or empty URL becomes a
     * null URI.
     */
    override fun loadVideo(url: String?, sdUrl: String?, md5Check: Boolean, title: String) {
        rootFl?.visibility = View.VISIBLE
        videoView?.reset()
        if (AppLike.instance.isAdmin) {
            val extraSpeeds = mutableListOf<SpeedAdapter.SpeedItem>().apply {
                add(SpeedAdapter.SpeedItem("1.5x", 1.5f))
                add(SpeedAdapter.SpeedItem("2.0x", 2.0f))
            }
            videoView?.setExtraSpeeds(extraSpeeds)
        }

        val videoUri = if (url.isNullOrEmpty()) null else Uri.parse(url)
        val sdVideoUri = if (sdUrl.isNullOrEmpty()) null else Uri.parse(sdUrl)
        videoView?.setVideoURI(videoUri, sdVideoUri, if (md5Check) 1 else 2)
        presenter?.showLoading()
        // From here on, the retry button restarts the player rather than asking the presenter for
        // the start view.
        hasVideoSource = true
    }

    override fun addProgressListener(listener: Playable.ProgressListener) {
        // Only one listener is kept; a later call replaces the earlier one.
        progressCallback = listener
    }
    override fun setSpeed(speed: Float) {
        video_load_res_layout?.setProgress(speed)
    }

    override fun setMuted(muted: Boolean) {
       video_load_res_layout?.setLoadStatus(muted)
    }
    override fun provideLayout(): Int =
        com.belvatia.xxb.composition.R.layout.fragment_video_new

    /**
     * Detaches player and control listeners and releases the player, the Lelink manager, the
     * question panel and the loader. It also cancels the tip animations and pending runnable and
     * drops the presenter and callbacks, so late events find nothing to call.
     */
    fun releaseListeners() {
        videoView?.setOnErrorListener(null)
        videoView?.setOnCompletionListener(null)
        videoView?.videoControls?.setButtonListener(null)
        videoView?.videoControls?.setVisibilityListener(null)
        videoView?.videoControls?.setUiLockStateChangeListener(null)
        videoView?.videoControls?.setProgressUpdateListener(null)
        retry_button?.setOnClickListener(null)
        videoView?.release()
        activity?.window?.decorView?.setOnSystemUiVisibilityChangeListener(null)
        LelinkManager.instance.release()
        popupDialog?.clearListeners()
        popupDialog = null
        tipDialog = null
        progressCallback = null
        presenter = null
        video_panel?.release()
        tipAnimation?.cancel()
        AnimatorHelper.cancelAnimator(slideAnimator)
        AnimatorHelper.cancelAnimator(fadeAnimator)
        tip_vip_floating_ll?.run {
            this.clearAnimation()
            tipRunnable?.let { this.removeCallbacks(it) }
        }
        VideoDownloadManager.cancel()
        video_load_res_layout?.release()
    }

    /**
     * The first call inflates the cast holder and wires its buttons: change reopens the device
     * panel, and exit clears the cast, hides the holder and resumes local playback. Later calls
     * only show the holder again. The device name is set either way.
     */
    private fun showLelinkName(name: String) {
        if (lelink_stub?.parent != null) {
            lelink_stub?.inflate()
            alert_change_tv?.setOnClickListener {
                showLelinkPanel()
            }
            alert_exit_tv?.setOnClickListener {
                LelinkManager.instance.clearPlayback()
                lelink_holder_fl?.visibility = View.GONE
                resumePlayback()
            }

        } else {
            lelink_holder_fl?.visibility = View.VISIBLE
        }
        alert_name_tv?.text = name
    }
}
