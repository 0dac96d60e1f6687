/*
 * Drives a video screen: it reads the video's arguments, picks and signs the HD and SD URLs, hands
 * them to the view, restores the saved position from the local record store and later writes
 * watched seconds back. Player and UI callbacks fan out to the watch timers in observers and send
 * SensorsTracker events built from sensorProperties. start() must run first, because every other
 * method reads the ids, URLs and flags it fills in. The isZipPending, videoReady, pendingRecord
 * and lastQuestionStart fields carry state between callbacks, so the order in which the view calls
 * them changes what happens.
 */
package com.belvatia.activity.ui.video

import android.content.Context
import android.text.TextUtils
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.belvatia.activity.AppLike
import com.belvatia.activity.analytics2.CourseVideoTracker
import com.belvatia.activity.analytics2.SensorsTracker
import com.belvatia.activity.analytics2.WatchTimer
import com.belvatia.activity.data.db.VideoRecordManager
import com.belvatia.activity.data.model.course.CourseVideoBean
import com.belvatia.activity.data.model.entity.VideoRecord
import com.belvatia.activity.detachedIoScope
import com.belvatia.activity.extensions.mainScope
import com.belvatia.activity.http.repository.CommonRepository
import com.belvatia.activity.md5
import com.belvatia.activity.net.WebUrls
import com.belvatia.activity.showToast
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.video.c.VideoEventLogger
import com.belvatia.activity.ui.video.c.VideoUrl
import com.belvatia.activity.utils.KeyProvider
import com.belvatia.activity.utils.NetworkUtils
import com.belvatia.activity.utils.SyncTimeHelper
import com.belvatia.activity.widget.video.QuestionTypeFilter
import com.belvatia.activity.widget.video.VideoDownloadManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.text.DecimalFormat

/**
 * Presenter for video playback that manages
 * analytics, progress persistence, and business logic.
 */
class VideoPresenter(
    private val context: Context?,
    private val view: VideoPresenter2
) : VideoView2 {

    /**
     * Timers that receive reset, resume, pause and finish together; start() adds at most one, the
     * CourseVideoTracker, and only when sensor properties are present.
     */
    private val observers = ArrayList<WatchTimer>()
    /**
     * The same tracker as the one in observers, kept with its concrete type so watched seconds can
     * be read and added.
     */
    private var statsTracker: CourseVideoTracker? = null

    private var currentQuestion: CourseVideoBean.VideoQuestionWrapper? = null
    private var videoId = ""
    private var videoUrl = ""
    private var sdUrl = ""
    private var videoTitle = ""
    /**
     * Chooses between view.skipIntro() and view.onReplay() in showStartView.
     */
    private var progressEnabled = true

    private var videoData: CourseVideoBean.Data? = null
    private var sensorProperties: CourseVideoBean.SensorProperties? = null
    /**
     * expireTime and md5Check feed buildAuthUrl; the expiry becomes part of both the signed string
     * and the auth_key query.
     */
    private var expireTime = 0L
    private var md5Check = true
    /**
     * Created on first use; its answers decide whether playback errors are retried in
     * showPlayError and showErrorView.
     */
    private val videoRepairer by lazy { VideoEventLogger() }

    /**
     * True while the dot zip path is running; it stops processVideoRecord from calling
     * view.saveProgress().
     */
    private var isZipPending = false
    /**
     * Set once by hideLoading; isPlaying reports it only when a dot zip is attached.
     */
    private var videoReady = false
    private var vipCourse = false
    /**
     * Start position of the last question shown, used to avoid showing it twice; -1 means none.
     */
    private var lastQuestionStart = -1L
    /**
     * Record that was restored, kept until the player first becomes ready so the jump-to-position
     * message is shown once.
     */
    private var pendingRecord: VideoRecord? = null
    private var savedSeconds = -1


    override fun start() {
        (view as? VideoFragment)?.apply {
            arguments?.run {
                videoData = getParcelable("video")
                sensorProperties = getParcelable("sensors")
                progressEnabled = getBoolean("progress_enable", true) ?: true
                vipCourse = getBoolean("isVipCourse", false)

                videoId = getString("id", "")
                videoUrl = getString("url", "")
                sdUrl = getString("sdUrl", "")
                videoTitle = getString("title", "")
                expireTime = getLong("expire", 0L) ?: 0L
                md5Check = getBoolean("md5")
            }
        }
        // When videoInfo exists it overrides the bundle values, sets expireTime to 0 and forces
        // signing on.
        videoData?.videoInfo?.run {
            videoId = id.toString()
            videoUrl = hdUrl ?: ""
            // The qualified this is needed because videoInfo has its own sdUrl.
            this@VideoPresenter.sdUrl = this.sdUrl ?: ""
            videoTitle = title ?: ""
            expireTime = 0L
            md5Check = true
        }
        sensorProperties?.run {
            val params = JSONObject().apply {
                put("videoID", this@run.videoId)
                put("video_title", videoTitle)
                put("video_length", length)
                put("is_today_course", isTodayCourse)
            }
            SensorsTracker.track("a_event_enter_course_video", params)

            val tracker = CourseVideoTracker(this)
            observers.add(tracker)
            statsTracker = tracker
        }
    }

    // start times (ms) of the questions that have content
    private fun collectQuestionTimes(): List<Int> {
        // Example: wrappers starting at 12 and 45 seconds that hold questions give [12000, 45000];
        // wrappers whose question list is empty are left out.
        val result = ArrayList<Int>()
        videoData?.videoQuestion?.forEach { wrapper ->
            if (wrapper.questions.firstOrNull() != null) {
                result.add(wrapper.start.toInt() * 1000)
            }
        }
        return result
    }

    override fun isPlaying(): Boolean {
        // Without a dot zip this always reports true.
        return if (videoData?.videoDotZipInfo != null) videoReady else true
    }

    override fun hideControls() {
        if (videoData?.videoDotZipInfo == null) {
            isZipPending = false
            showStartView()
        } else {
            playDotZip()
        }
    }

    override fun showStartView() {
        // With no context nothing is loaded and the view is not touched.
        if (context == null) return
        // When both URLs are empty it shows a toast, calls startPlayback and returns before any
        // loading.
        if (videoUrl.isEmpty() && sdUrl.isEmpty()) {
            view.toast("视频丢失了哦～")
            view.startPlayback()
            return
        }

        view.nextQuestion()
        if (progressEnabled) {
            view.skipIntro()
        } else {
            view.onReplay()
        }

        // A non-VIP user on a VIP course triggers view.onViewDestroyed(), and loading still goes
        // on afterwards.
        if (!AppLike.instance.isVip && vipCourse) view.onViewDestroyed()

        if (NetworkUtils.isNetworkAvailable(context)) {
            val isWifi = NetworkUtils.isWifi(context)
            // Example: on Wi-Fi with an HD URL the result is 1 (HD); on mobile data with an SD URL
            // it is 2; if the SD URL is empty it is always 1.
            val quality = if ((isWifi && videoUrl.isNotEmpty()) || sdUrl.isEmpty()) 1 else 2
            val hdAuth = buildAuthUrl(videoUrl)
            val sdAuth = buildAuthUrl(sdUrl)
            view.loadVideo(hdAuth, sdAuth, quality == 1, videoTitle)
            view.setAnsweredIndexes(collectQuestionTimes())

            // Runs after loadVideo so that the seek to the saved position applies to the newly
            // loaded media.
            processVideoRecord()

            if (!isWifi) {
                view.selectQuality("正在使用移动网络播放")
            }
        } else {
            showToast(context, "当前无网络")
            view.startPlayback()
        }
    }

    override fun showLoading() {
        observers.forEach { it.reset() }
    }

    override fun hideLoading() {
        view.releasePlayer()
        videoReady = true
        view.setAnsweredIndexes(collectQuestionTimes())
        view.saveProgress()
    }

    override fun hidePlaceholder() {}

    override fun showReplayButton() {
        CommonRepository.instance.reportEvent("H_E_LessonShareVideoBtnClick")
        if (context is BaseActivity) {
            val inviterId = AppLike.instance.userId ?: "-1"
            val base = WebUrls.videoShareUrl
            // entrance is 1 when course video data was passed in and 0 otherwise.
            val entrance = if (videoData != null) 1 else 0
            "$base?inviter_user_id=$inviterId&parameter=$videoId&is_new=$entrance"
        }
    }

    override fun showEndView() {
        videoData?.run { VideoDownloadManager.startDownload(this) }
    }

    // plays dot zip media
    private fun playDotZip() {
        videoData?.let { data ->
            if (context != null) {
                // Set before showStartView so that processVideoRecord, reached through it, leaves
                // saving progress to the zip flow.
                isZipPending = true
                showStartView()
                // Download callbacks are routed back to the view through this inner listener.
                val listener = DotZipListener(data, this)
                view.pausePlayback()
                VideoDownloadManager.download(data, listener)
            }
        }
    }

    override fun showErrorView() {
        if (videoRepairer.reportStop()) {
            view.onViewResumed()
        }
    }

    override fun showSkipHint(position: Long) {
        statsTracker?.trackLeave(position)
    }

    override fun setControlsVisible(visible: Boolean) {
        // Pairs with startRecording(8) in resume, and only while signing is enabled.
        if (md5Check) { SyncTimeHelper.singleton.stopRecording(8) }
        // engagement tracker
        sensorProperties?.let { props ->
            if (props.lastResumeSeconds != -1) {
                val now = System.currentTimeMillis() / 1000
                val metrics = JSONObject().apply {
                    put("course_id_str", props.courseId.toString())
                    put("subsection_id_str", props.subsectionId.toString())
                    put("subsection_name", props.subsectionName)
                    put("video_id_str", videoId)
                    put("video_title", videoTitle)
                    put("course_type", props.courseType)
                    put("video_length", props.length)
                    put("is_complete", visible)
                    put("watch_video_length", now - props.lastResumeSeconds)
                }
                SensorsTracker.track("a_event_video_pause", metrics)
            }
        }
    }

    private fun processVideoRecord() {
        // Progress is not restored for a non-VIP user on a VIP course, unless a dot zip is
        // pending.
        if (vipCourse && !AppLike.instance.isVip && !isZipPending) {
            view.saveProgress()
            return
        }
        try {
            // Runs on the view's main scope; the database read happens on a detached IO scope and
            // is awaited here.
            view.mainScope().launch {
                // An empty id or "-1" skips the lookup and is treated as having no record.
                val record = if (videoId.isEmpty() || videoId == "-1") {
                    null
                } else {
                    detachedIoScope().async {
                        VideoRecordManager.getVideoRecord(videoId.toLong())
                    }.await()
                }
                val seconds = if (record != null) record.seconds else -1
                if (seconds > 0) {
                    pendingRecord = record
                    savedSeconds = record!!.seconds
                    if (savedSeconds > 0) {
                        // The tracker is credited with the record's actualSeconds before the seek.
                        syncRecordProgress(record)
                        // Seconds are converted to milliseconds, e.g. 75 becomes 75000.
                        view.seekTo(record.seconds * 1000L)
                        if (!isZipPending) view.saveProgress()
                    }
                } else if (!isZipPending) {
                    view.saveProgress()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            if (!isZipPending) view.saveProgress()
        }
    }

    override fun onCompletion() {
        videoRepairer.reportComplete()
        observers.forEach { it.finish() }
    }

    override fun onPlayerStateChanged(time: AnalyticsListener.EventTime, playWhenReady: Boolean, playbackState: Int) {
        // Timers run only when the player is ready and set to play; every other state pauses them.
        if (playbackState == Player.STATE_READY && playWhenReady) {
            observers.forEach { it.resume() }
            pendingRecord?.let { record ->
                val m = record.seconds / 60
                val s = record.seconds % 60
                view.selectQuality("已为您定位至 " + DecimalFormat("00").format(m) + ":" + DecimalFormat("00").format(s))
            }
            // Cleared after any ready state so the message appears at most once.
            pendingRecord = null
        } else {
            observers.forEach { it.pause() }
        }
    }

    override fun resume() {
        if (md5Check) { SyncTimeHelper.singleton.startRecording(8) }
        val props = sensorProperties ?: return
        // Start stamp in epoch seconds, read by setControlsVisible to work out the watch length.
        props.lastResumeSeconds = (System.currentTimeMillis() / 1000).toInt()
        val metrics = JSONObject().apply {
            put("course_id_str", props.courseId.toString())
            put("subsection_id_str", props.subsectionId.toString())
            put("subsection_name", props.subsectionName)
            put("video_id_str", videoId)
            put("video_title", videoTitle)
            put("course_type", props.courseType)
        }
        SensorsTracker.track("a_event_video_start", metrics)
    }

    override fun setProgress(progress: Long) {
        // Non-positive positions and the position of the question just shown are ignored.
        if (progress <= 0 || progress == lastQuestionStart.toLong()) return
        lastQuestionStart = -1L
        videoData?.let { data ->
            data.videoQuestion?.let { questions ->
                for (wrapper in questions) {
                    // Once a wrapper matches, lastQuestionStart equals progress, so later wrappers
                    // with the same start are skipped and only the first supported one is shown.
                    if (wrapper.start != progress || lastQuestionStart == progress) continue
                    if (!QuestionTypeFilter.isSupportedQuestion(wrapper)) continue
                    lastQuestionStart = progress
                    currentQuestion = wrapper
                    view.answerQuestion(wrapper, wrapper.end)
                }
            }
        }
    }

    fun syncRecordProgress(record: VideoRecord) {
        // Adds the previously recorded actual seconds to the live tracker's total.
        statsTracker?.addWatchedSeconds(record.actualSeconds)
    }

    override fun setPlaybackSpeed(speed: Float) {
        sensorProperties?.let { props ->
            val metrics = JSONObject().apply {
                put("subsection_id_str", props.subsectionId.toString())
                put("speed", speed.toString() + "x")
                put("is_vip", AppLike.instance.isVip)
            }
            SensorsTracker.track("click_speed_button", metrics)
        }
    }

    override fun updateProgress(dragLength: Long, dropLength: Long) {
        sensorProperties?.let { props ->
            val metrics = JSONObject().apply {
                put("subsection_id_str", props.subsectionId.toString())
                // Positions arrive in milliseconds and are reported as whole seconds.
                put("drag_length", (dragLength / 1000).toString())
                put("drop_length", (dropLength / 1000).toString())
                put("is_vip", AppLike.instance.isVip)
            }
            SensorsTracker.track("drag_and_drop_video", metrics)
        }
    }

    override fun setScreenOrientation(seconds: Int) {
        // Positions are not stored for a non-VIP user on a VIP course.
        if (vipCourse && !AppLike.instance.isVip) return
        // Launched on GlobalScope so the database write is not tied to the view's lifecycle.
        GlobalScope.launch {
            if (videoId.isNotEmpty() && videoId != "-1") {
                val id = videoId.toLong()
                // Actual watched time comes from the tracker, or 0 when there is no tracker.
                val actual = statsTracker?.getWatchedSeconds() ?: 0
                VideoRecordManager.insertVideoRecord(id, seconds, actual)
            }
        }
    }

    private fun buildAuthUrl(url: String): String? {
        // With signing off the URL is returned unchanged, even when it is empty.
        if (!md5Check) return url
        if (TextUtils.isEmpty(url)) return null
        // Removing the host prefix leaves the path that goes into the signed string.
        val host = url.replace("http://video.example", "")
        // The string to hash joins the path, the expiry, two zero fields and a key; its MD5 is
        // sent as the last part of auth_key.
        val key = "$host-$expireTime-0-0-${KeyProvider.keyC}"
        val hash = key.md5()
        return "$url?auth_key=$expireTime-0-0-$hash"
    }

    // quiz analytics
    override fun showQuestion(question: CourseVideoBean.VideoQuestion, score: Int) {
        sensorProperties?.let { props ->
            val metrics = JSONObject().apply {
                put("subsection_id_str", props.subsectionId.toString())
                put("video_id_str", props.videoId.toString())
                put("is_vip", AppLike.instance.isVip)
                // Question count is the number of question wrappers, or 0 when there are none.
                put("question_num", videoData?.videoQuestion?.size ?: 0)
                put("score", score)
                put("video_question_id", question.qid)
            }
            SensorsTracker.track("video_question_record", metrics)
        }
    }

    override fun setBufferedPosition(position: Long) {
        view.saveProgress()
    }

    override fun showPlayError(position: Long, e: Exception) {
        // When the logger allows a retry, the hosts are replaced, the URLs re-signed, the video
        // reloaded and the player sent back to the failed position; otherwise the view is asked to
        // check the network.
        if (videoRepairer.reportException(e)) {
            context?.let { ctx ->
                val replaced = videoRepairer.replaceUrlHosts(VideoUrl(videoUrl, sdUrl, position))
                val hdAuth = buildAuthUrl(replaced.high)
                val sdAuth = buildAuthUrl(replaced.low)
                val isWifi = NetworkUtils.isWifi(ctx)
                // Same quality rule as in showStartView, passed straight in as a boolean.
                view.loadVideo(hdAuth, sdAuth, (isWifi && videoUrl.isNotEmpty()) || sdUrl.isEmpty(), videoTitle)
                view.setAnsweredIndexes(collectQuestionTimes())
                view.seekTo(position)
                view.saveProgress()
            }
        } else {
            view.checkNetwork()
        }
    }

    /**
     * Inner class, so its callbacks reach the outer view; the data and presenter it receives are
     * stored but not read by these callbacks.
     */
    inner class DotZipListener internal constructor(
        private val data: CourseVideoBean.Data,
        private val presenter: VideoPresenter
    ) : VideoDownloadManager.DownloadCallback {

        override fun onStart() {
            // Start of the download is forwarded as view.restartVideo().
            view.restartVideo()
        }

        override fun onProgress(progress: Float) {
            // Download progress is handed to view.setSpeed unchanged.
            view.setSpeed(progress)
        }

        override fun onComplete() {
            // Completion calls view.previousQuestion().
            view.previousQuestion()
        }

        override fun onError() {
            // A download failure calls view.setMuted(true).
            view.setMuted(true)
        }
    }
}
