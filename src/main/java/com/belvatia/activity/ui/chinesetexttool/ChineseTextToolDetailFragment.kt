/*
 * Drives one page of a read-aloud exercise: it shows the page text and cover image, runs the
 * recorder widget, and enables or disables the previous and next buttons. The presenter is created
 * and started in onViewCreated. It updates the fragment through the view methods (showPage,
 * updateSentenceState, showSpannableText), and the fragment passes button clicks, recorder
 * callbacks and visibility changes back to it. The fields isFirstPage, lastPage, correct and stars
 * decide the button states. hintScheduled and hintRunnable keep at most one delayed auto-play
 * posted on the title view. showGuide and enableAutoShowHint control the hand guide and the
 * no-voice hint.
 */
package com.belvatia.activity.ui.chinesetexttool

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.view.Gravity
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.belvatia.activity.AppLike
import com.belvatia.activity.data.model.course.ChineseTextBean
import com.belvatia.activity.config.ConfigStore
import com.belvatia.activity.extensions.hasAllPermissions
import com.belvatia.activity.extensions.requestPermissionsInActivity
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.activity.image.base.ImageLoadScaleType
import com.belvatia.activity.mainScope
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.base.BaseFragment
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.activity.utils.SyncTimeHelper
import com.belvatia.activity.widget.voicewave.SpeakRecorder
import com.belvatia.activity.widget.voicewave.util.RecordResult
import kotlinx.android.synthetic.main.fragment_chinese_text_tool.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ChineseTextToolDetailFragment : BaseFragment(), ChineseTextToolPageView {

    /**
     * Null until onViewCreated, and every call goes through ?., so calls made before then do
     * nothing.
     */
    private var presenter: ChineseTextToolView? =null
    private var lastPage: Boolean = false
    /**
     * Read by updateNavButtons and set to true only in updateSentenceState or showPage, so once a
     * page counts as correct it stays that way until showPage replaces it.
     */
    private var correct: Boolean = false
    // Permission & scheduling
    private var permissionGranted: Boolean = false
    /**
     * Guards scheduleAutoPlay. onVisible and showPage reset it, so each new page, or each return
     * to view while the guide is still pending, can arm auto-play once.
     */
    private var hintScheduled: Boolean = false
    /**
     * Kept so cancelScheduledPlay and onDestroyView can remove exactly the Runnable that was
     * posted on the title view.
     */
    private var hintRunnable: Runnable? = null

    /**
     * The coroutine that hides the no-voice hint after a delay. Other classes can read it, but
     * only this class replaces it.
     */
    var hintJob: Job? = null
        private set
    /**
     * Read once when the fragment is built. In showPageInfo it picks evaluate mode 1 when true and
     * 2 when false.
     */
    private val evaluateFlag = ConfigStore.speakCourseEvaluate
    private var isFirstPage: Boolean = true
    /**
     * Starts at -1, so the next button stays unselected until a page or sentence result sets a
     * positive value.
     */
    private var stars: Int = -1
    /**
     * Stays true until shouldIntercept first lets a recording start, which calls dismissGuideOnce.
     */
    private var showGuide = true

    // 最大识别时间
    private val MAX_RECORD_DELAY = 60000L
    // 录制存在静音默认时间
    private val MAX_SILENCE_DELAY = 10000L
    /**
     * Set to false when the hint appears and back to true when a recording is allowed, so
     * onRecordingChanged shows the hint only once per recording attempt.
     */
    var enableAutoShowHint = true

    companion object {
        /**
         * The page index is passed in the arguments Bundle under the key "pageIndex".
         */
        fun newInstance(pageIndex: Int): ChineseTextToolDetailFragment {
            return ChineseTextToolDetailFragment().apply {
                arguments = Bundle().apply {
                    putInt("pageIndex", pageIndex)
                }
            }
        }
    }

    override fun provideLayout(): Int {
        return com.belvatia.xxb.composition.R.layout.fragment_chinese_text_tool
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // start() runs right after construction, once the views exist, so presenter callbacks can
        // use the synthetic views straight away.
        presenter = ChineseTextToolDetailPresenter(context,this).apply {
            start()
        }

        chinese_text_pre_btn.setOnClickListener {
            // updateNavButtons selects this button on every page except the first; clicks while it
            // is unselected are ignored.
            if (chinese_text_pre_btn.isSelected) {
                presenter?.showAudioFinish()
            }
        }
        chinese_text_next_btn.setOnClickListener {
            // Selected only when the page is correct and stars > 0; otherwise the click shows a
            // toast asking the user to finish reading first.
            if (chinese_text_next_btn.isSelected) {
                presenter?.showPrevious()
            }else{
                toast("请先完成当前的朗读吧～")
            }
        }
    }

    override fun onVisible() {
        super.onVisible()
        presenter?.hideLoading()
        // While the guide is still pending, each return to view re-arms auto-play by clearing
        // hintScheduled before calling scheduleAutoPlay.
        if (showGuide) {
            hintScheduled = false
            scheduleAutoPlay()
            record_hand_guide_iv.cancelGuideAnimation()
        }
    }

    override fun showContent2() {
        chinese_text_speaker.startRecording()
    }
    override fun showRetry() {
        chinese_text_speaker.setIdleState()
    }

    override fun showError2() {
        chinese_text_speaker.setStoppingState()
    }
    /**
     * Also called from onRecordStart, so starting a recording hides the audio-finish state and
     * calls stopRecording on the speaker.
     */
    override fun showEmpty2() {
        presenter?.hideAudioFinish()
        chinese_text_speaker.stopRecording()
    }

    override fun reset() {
        // Clears the wave state with -1 before the recording is cancelled.
        chinese_text_speaker.setWaveState(-1)
        chinese_text_speaker.cancelRecording()
    }

    override fun setPlayEnabled(enabled: Boolean) {
        // Stops the speaker, starts the guide animation if it is still pending, and refreshes the
        // presenter's audio-finish text.
        chinese_text_speaker.stopRecording()
        showGuideIfNeeded()
        presenter?.changeAudioFinishText()
    }

    override fun onInvisible() {
        super.onInvisible()
        chinese_text_speaker.reset()
        presenter?.hideAudioFinish()
    }
    override fun onPause() {
        super.onPause()
        // Paired with onResume. Both send the presenter's value to SyncTimeHelper, or 32 when
        // there is no presenter.
        SyncTimeHelper.singleton.stopRecording(presenter?.getAudioFinishText() ?: 32)
    }

    override fun onResume() {
        super.onResume()
        SyncTimeHelper.singleton.startRecording(presenter?.getAudioFinishText() ?: 32)
    }
    private fun cancelScheduledPlay() {
        // Safe call because this can run after the view is gone, when the synthetic lookup returns
        // null.
        chinese_text_title?.removeCallbacks(hintRunnable)
    }

    private fun dismissGuideOnce() {
        if (showGuide) {
            record_hand_guide_iv.cancelGuideAnimation()
            showGuide = false
        }
    }

    /**
     * Example: not the first page, not the last, correct, stars 2 gives a selected previous
     * button, the label "下一页" and a selected next button, and the presenter is told true. With
     * stars 0 the next button stays unselected.
     */
    private fun updateNavButtons() {
        chinese_text_pre_btn.isSelected = !isFirstPage
        chinese_text_next_btn.text = if (lastPage) "查看结果" else "下一页"
        chinese_text_next_btn.isSelected = correct && stars > 0
        presenter?.setNextEnabled(chinese_text_next_btn.isSelected)
    }

    private fun showGuideIfNeeded() {
        if (showGuide) {
            record_hand_guide_iv.apply {
                isVisible = true
                setIntervalTimerAndStarAnim()
            }
        }
    }

    private fun scheduleAutoPlay() {
        // 避免重复调度自动播放
        if (hintScheduled) return
        // Any Runnable posted earlier is removed before a new one is made, so only one call to
        // showPageIndex(0) is pending, 500 ms after scheduling.
        hintScheduled = true
        cancelScheduledPlay()
        hintRunnable = Runnable { presenter?.showPageIndex(0) }
        chinese_text_title.postDelayed(hintRunnable, 500)
    }
    override fun onDestroyView() {
        // The speaker is destroyed and the pending title Runnable removed, so the delayed
        // presenter call cannot fire after the view is torn down.
        super.onDestroyView()
        chinese_text_speaker?.destroy()
        presenter?.showLoading()
        chinese_text_title?.removeCallbacks(hintRunnable)
    }

    /**
     * Does nothing unless the context is a BaseActivity. The granted callback acts only on the
     * change from not granted to granted, and it schedules auto-play only when autoPlayAudio is
     * true; shouldIntercept passes false.
     */
    private fun requestRecordPermission(autoPlayAudio: Boolean) {
        (context as? BaseActivity)?.let { activity ->
            val permissions = arrayListOf("android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE")
            val message = "为了您更好的学习，${AppLike.instance.appLabel}需要申请设备的\"录音\"和\"存储\"权限，以录制您的跟读音频并存储至设备中进行评测打分操作。"
            activity.requestPermissionsInActivity(
                permissions,
                message,
                grantedCallback = {
                    if (!permissionGranted) {
                        permissionGranted = true
                        if (autoPlayAudio) {
                            scheduleAutoPlay()
                        }
                    }
                },
                deniedCallback = {
                    permissionGranted = false
                    activity.toast("未获取相应权限，无法做题")
                }
            )
        }
    }


    private fun showNoVoiceHint(delayTime: Long) {
        // A running hide job is cancelled first, so a new delay replaces the old one instead of
        // hiding the hint early.
        hintJob?.apply {
            if (isActive) {
                cancel()
            }
        }
        hintJob = mainScope(this).launch {
            // 多次进入后,重新根据时间计算
            no_voice_hint_csb.isVisible = true
            enableAutoShowHint = false
            delay(delayTime)
            // Safe call because the view may have been destroyed during the delay.
            no_voice_hint_csb?.isVisible = false
        }
    }

    override fun showPage(
        text: String,
        pageInfo: ChineseTextBean.CoursePageInfo,
        specialWord: List<ChineseTextToolDetailFragment.IndexPair>,
        isFirstPage: Boolean,
        isLastPage: Boolean,
        isCorrect: Boolean
    ) {
        // This state must be set before updateNavButtons runs further down.
        this.isFirstPage = isFirstPage
        lastPage = isLastPage
        this.correct = isCorrect
        // Cleared so that an incorrect page can schedule its own auto-play.
        hintScheduled = false
        stars = pageInfo.stars
        // Must be set before showPageInfo, because setContent reads currentText.
        currentText = text
        // 2 centres the text both ways. 1 centres it vertically and sets horizontalBias to 0,
        // which pushes the view to the start of its constraints. 3 centres it vertically only. Any
        // other value leaves the gravity unchanged.
        when (pageInfo.textGravity) {
            2 -> {
                chinese_text_title.gravity = Gravity.CENTER_VERTICAL or Gravity.CENTER_HORIZONTAL
            }
            1 -> {
                chinese_text_title.gravity = Gravity.CENTER_VERTICAL
                chinese_text_title?.let {
                    val param: ConstraintLayout.LayoutParams = it.layoutParams as ConstraintLayout.LayoutParams
                    param.horizontalBias = 0.0f
                }
            }
            3 -> {
                chinese_text_title.gravity = Gravity.CENTER_VERTICAL
            }
        }
        // A correct page shows its stored stars on the wave and dark text. Any other page gets
        // grey text and an armed auto-play.
        if (isCorrect) {
            chinese_text_speaker?.setWaveState(pageInfo.stars)
            chinese_text_title.setTextColor(Color.parseColor("#1A1A1A"))
            updateNavButtons()
        } else {
            chinese_text_title.setTextColor(Color.parseColor("#666666"))
            scheduleAutoPlay()
            updateNavButtons()
        }
        presenter?.changeAudioFinishText()
        context?.let { XXBImageLoader.instance.displayImageNoHolder(it, pageInfo.coverImage, chinese_text_image, ImageLoadScaleType.TYPE_FIT_XY) }
        // Posted so that it runs after layout, when the image's y and height are measured.
        // Example: image y 100, height 400 and 14dp = 42px put the backplane at y 458.
        chinese_text_image.post(object: Runnable{
            override fun run() {
                if (chinese_text_image_backplane == null) {
                    return
                }
                chinese_text_image_backplane.y = chinese_text_image.y + chinese_text_image.height - DimensionUtils.dpToPx(14f)
                // Offsets the title from its laid-out position.
                chinese_text_title.translationY = (chinese_text_image_backplane.height - DimensionUtils.dpToPx(14f)).toFloat()
            }
        })
        showPageInfo(pageInfo)
        // Replaced on every showPage, so the callbacks always act on the current page.
        chinese_text_speaker.callback = (object : SpeakRecorder.RecordCallback {
            override fun onRecordStop() {
                presenter?.hidePrevious()
            }

            override fun onRecordStart() {
                showEmpty2()
            }

            override fun onRecordTimeout() {

                // After a timeout the presenter is asked for showPageIndex(0), any pending
                // auto-play is removed and the guide is hidden.
                presenter?.showPageIndex(0)
                cancelScheduledPlay()
                if (record_hand_guide_iv.isVisible) {
                    record_hand_guide_iv.isVisible = false
                }
            }

            override fun onRecordingChanged(recording: Boolean) {
                if(enableAutoShowHint) {
                    if (recording) {
                        // When recording starts, a 3 s hint starts only if no hide job is running.
                        if (hintJob?.isActive == false || hintJob == null) {
                            showNoVoiceHint(3000)
                        }
                    } else {
                        if (no_voice_hint_csb.isVisible) {
                            // 1s后隐藏显示
                            showNoVoiceHint(1000)
                        }
                    }
                }
            }

            override fun onResult(result: RecordResult) {
                // Scores are passed on only after permission has been confirmed in shouldIntercept
                // or the grant callback.
                if (permissionGranted) {
                    presenter?.setAudioProgress(result.score)
                }
            }

            override fun shouldIntercept(): Boolean {
                // Returning true blocks the recording. That happens when there is no context, or
                // when permissions are missing, in which case a request is made without auto-play.
                // Otherwise the pending auto-play, the guide and the grey text are cleared, and
                // false lets the recording go ahead.
                return when {
                    context == null -> true
                    !hasAllPermissions(context!!, arrayListOf("android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE")) -> {
                        requestRecordPermission(false)
                        true
                    }
                    else -> {
                        permissionGranted = true
                        cancelScheduledPlay()
                        presenter?.hideNext()
                        chinese_text_title.setTextColor(Color.parseColor("#1A1A1A"))
                        dismissGuideOnce()
                        enableAutoShowHint = true
                        false
                    }
                }
            }

            override fun onPrepare() {
                cancelScheduledPlay()
                presenter?.showNext()
            }
        })
    }

    private var currentText: String = ""
    override fun showPageInfo(pageInfo: ChineseTextBean.CoursePageInfo) {
        chinese_text_speaker?.let {
            it.setRecordType(1)
            // The Long literal makes the product a Long, for example pageId 12 gives 1200000.
            it.setRecordId(pageInfo.pageId * 100000L)
            it.setEvaluateMode(if (evaluateFlag) 1 else 2)
            // Uses "en_us" for subject 3 and "zh_cn" otherwise, with a 60 s recording limit and a
            // 10 s silence limit.
            it.setContent(
                if (pageInfo.subject == 3) "en_us" else "zh_cn",
                "read_sentence",
                currentText,
                MAX_RECORD_DELAY, MAX_SILENCE_DELAY
            )
            it.setScore(0)
        }
    }

    override fun showSpannableText(text: SpannableString, currentRead: String) {
        chinese_text_title?.text = text
    }

    /**
     * A mutable pair of ints, both 0 by default, passed between the presenter and this view.
     */
    class IndexPair(
        var first: Int = 0,
        var second: Int = 0,
    )

    override fun showSentence(index: Int, singleSentenceInfo: ChineseTextBean.SentenceData, itemSentence: ChineseTextToolDetailFragment.IndexPair) {
    }

    /**
     * index sets the wave state and also becomes stars, so updateSentenceState(3, true, type)
     * selects the next button. The combo count is reset on every call.
     */
    override fun updateSentenceState(index: Int, isCorrect: Boolean, type: Int) {
        chinese_text_speaker.setWaveState(index)
        continuousPraise.count = 0
        if (isCorrect) {
            correct = true
            continuousPraise.showCombo(com.belvatia.xxb.composition.R.mipmap.chinese_text_tool_right_icon)
        } else {
            // type 1 plays the Chinese try-again audio; any other type plays the general one.
            val audioRes = if (type == 1) {
                com.belvatia.xxb.composition.R.raw.raw_video_speak_question_try_again_chinese
            } else {
                com.belvatia.xxb.composition.R.raw.raw_video_speak_question_try_again
            }
            continuousPraise.showFeedback(com.belvatia.xxb.composition.R.mipmap.ic_course_exercise_try_again_hint, audioRes)
        }
        stars = index
        updateNavButtons()
    }
}
