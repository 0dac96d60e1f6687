/*
 * Hosts a recording widget that pairs a RecorderView layout, picked from the layout_style
 * attribute, with a Recorder back end picked by setEvaluateMode. Record-button clicks toggle the
 * recognizer between start and stop, while the original-audio and recording-player buttons only
 * change view states and notify RecordCallback. The flags isStarted, isEndOfSpeech, isRecording
 * and isStopping are shared by the click handlers, the recognizer callbacks and the public
 * setters, and reset clears all of them. setEvaluateMode must run before setContent, setTimeLimit
 * or any click, because the recognizer is null until then. Each non-empty result XML may then be
 * zipped with the recording and uploaded in the background.
 */
package com.belvatia.activity.widget.voicewave

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.annotation.IntRange
import androidx.constraintlayout.widget.ConstraintLayout
import com.belvatia.activity.R
import com.belvatia.activity.applyIOSchedulers
import com.belvatia.activity.showToast
import com.belvatia.activity.config.ConfigStore
import com.belvatia.activity.http.repository.CommonRepository
import com.belvatia.activity.utils.FileUtils
import com.belvatia.activity.utils.NetworkUtils
import com.belvatia.activity.utils.SpeakFilePaths
import com.belvatia.activity.utils.ZipUtils
import com.belvatia.activity.widget.voicewave.recorder2.AiEngineRecorder
import com.belvatia.activity.widget.voicewave.recorder2.BaseRecorder
import com.belvatia.activity.widget.voicewave.recorder2.Recorder
import com.belvatia.activity.widget.voicewave.recorder2.XmlRecorder
import com.belvatia.activity.widget.voicewave.config.WaveConfig
import com.belvatia.activity.widget.voicewave.timer.LongPressTimer
import com.belvatia.activity.widget.voicewave.recorder.DialogRecorderView
import com.belvatia.activity.widget.voicewave.recorder.LearnTextRecorderView
import com.belvatia.activity.widget.voicewave.recorder.RecordPlayerView
import com.belvatia.activity.widget.voicewave.recorder.RecorderView
import com.belvatia.activity.widget.voicewave.recorder.SpeakRecorderView
import com.belvatia.activity.widget.voicewave.recorder.SpeakRecorderView2
import com.belvatia.activity.widget.voicewave.recorder.VoiceRecordView
import com.belvatia.activity.widget.voicewave.util.RecordResult
import io.reactivex.Observable
import io.reactivex.functions.Consumer

/**
 * 录音控制view
 * 负责初始化语音评测controller
 * 需要在activity的onDestroy中触发释放语音评测资源
 */
class SpeakRecorder(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

    /**
     * While this is null the record button never starts a recording, because the start branch runs
     * only inside callback?.let.
     */
    var callback: RecordCallback? = null
    /**
     * Chosen once in init and never replaced, so every later call goes to the same view.
     */
    private val waveView: RecorderView
    /**
     * Set by startRecording and cleared by stopRecording, setStoppingState and reset. The
     * original-audio click only reads it to pick a state and callback.
     */
    private var isRecording: Boolean = false //是否手动点击开始录音了
    /**
     * Set only by setStoppingState. When it is true, the next record click returns the view to
     * state 1 and fires onRecordStop.
     */
    private var isStopping: Boolean = false // 是否有录音音频需要播放
    /**
     * True from an accepted start until the next stop click, result or reset. While it is true,
     * both player buttons ignore clicks.
     */
    private var isStarted: Boolean = false // 是否录音识别中
    /**
     * Pressed when the scaled volume drops below 10 and released on louder input, end of speech,
     * timeout, result or reset. The boolean it reports goes straight to onRecordingChanged.
     */
    private val countDownHelper = LongPressTimer { countDownVisible -> callback?.onRecordingChanged(countDownVisible) } //判断是否要显示倒计时view
    /**
     * Set when recording stops, whether by click or by end of speech, and cleared only by a result
     * or reset. All three buttons ignore clicks in between.
     */
    private var isEndOfSpeech: Boolean = false //用来控制识别期间的点击
    /**
     * Stays 0 until setRecordId is called. It is passed to the recognizer and used to build the
     * upload paths.
     */
    private var recordId: Long = 0
    /**
     * Null until setEvaluateMode runs, and null again for any mode other than 0, 1 or 2. Every use
     * is a safe call, so calls made before that are skipped.
     */
    private var recognizer: Recorder? = null
    private var lastClickTime = 0L
    /**
     * Type 1 selects the speech upload paths and type 2 the word paths. Any other value uploads
     * nothing.
     */
    private var recordType = 1 //0为跟读，1为单词PK，2为句子PK

    private var isEvaluateMode = true //true为测评录音，false为并非测评录音

    init {
        // Reads layout_style, which defaults to 0, and showClose, which defaults to true.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SpeakRecorder)
        val style = typedArray.getInt(R.styleable.SpeakRecorder_layout_style, 0)
        val showCloseAudio = typedArray.getBoolean(R.styleable.SpeakRecorder_showClose, true)
        typedArray.recycle()
        // Styles 1 to 5 map to their own views, and 0 or any other value falls to
        // SpeakRecorderView2. Only two of these views receive showClose.
        waveView = when (style) {
            1 -> LearnTextRecorderView(showCloseAudio)
            2 -> DialogRecorderView()
            3 -> VoiceRecordView()
            4 -> RecordPlayerView()
            5 -> SpeakRecorderView()
            else -> SpeakRecorderView2(showCloseAudio)
        }
        waveView.inflateView(this)
        waveView.onResume()
        waveView.getRecordButton().setOnClickListener {
            // While not started, every click is accepted. While started, a click counts only if
            // more than 1500 ms have passed since the last accepted click, so a stop tap 800 ms
            // after starting is ignored.
            when {
                isEndOfSpeech -> return@setOnClickListener
                !isStarted || System.currentTimeMillis() - lastClickTime > 1500 -> {
                    lastClickTime = System.currentTimeMillis()
                } //防止短时间内重复点击
                else -> return@setOnClickListener
            }


            if (!NetworkUtils.isNetworkAvailable(context)) {
                context.showToast("请检查您的网络是否连接")
                return@setOnClickListener
            }

            // A pending original-audio or playback state is wound back in the view and reported
            // before toggling, without clearing the flags.
            if (isRecording) {
                waveView.setOriAudioState(0)
                callback?.onRecordStart()
            }

            if (isStopping) {
                waveView.setState(1)
                callback?.onRecordStop()
            }

            // If shouldIntercept returns true, nothing changes and the next click tries again.
            if (!isStarted) {
                callback?.let {
                    if (it.shouldIntercept()) {
                        //交给外层处理
                    } else {
                        waveView.finishRecording()
                        recognizer?.startRecording()
                        isStarted = !isStarted
                    }
                }
            } else {
                // isEndOfSpeech stays set until onResult or reset, which blocks further clicks
                // while the result is computed.
                isEndOfSpeech = true
                waveView.setProgressVisible(isEvaluateMode)
                recognizer?.stopRecording()
                isStarted = !isStarted
            }

        }

        waveView.getOriPlayer()?.setOnClickListener {
            if (isStarted || isEndOfSpeech) {
                return@setOnClickListener
            }
            setIdleState()
            if (!isRecording) {
                waveView.setOriAudioState(1)
                callback?.onRecordTimeout()
            } else {
                waveView.setOriAudioState(0)
                callback?.onRecordStart()
            }
        }

        // Also ignored while the view reports state 0. Whether it moves to state 2 or state 1
        // depends on isStopping, which this click never changes.
        waveView.getRecordPlayer()?.setOnClickListener {
            if (isStarted || isEndOfSpeech) {
                return@setOnClickListener
            }
            if (waveView.getState() == 0) {
                return@setOnClickListener
            }

            stopRecording()

            if (!isStopping) {
                waveView.setState(2)
                callback?.onPrepare()
            } else {
                waveView.setState(1)
                callback?.onRecordStop()
            }
        }

    }

    /**
     * Also calls destroy on the recognizer, which destroy() does not.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        recognizer?.release()
        recognizer?.destroy()
    }

    /**
     * 是否显示录音和原音
     * @param visibility 为[View.GONE]时不显示全部
     * @param visibility 为其他值时显示全部
     */
    fun setAudiosVisibility(visibility: Int) {
        waveView.setPlayerVisibility(visibility)
    }

    /**
     * 设置语音评测的内容
     * @param language 语种，中文或英文
     * @param category 模式，单词或句子或段落,暂时无用
     * @param content 语音评测的原文
     * @param start 语音评测开始点,单位-毫秒
     * @param end 语音评测结束点,单位-毫秒
     */
    fun setContent(language: String, category: String, content: String, start: Long = -1, end: Long = -1) {
        // category is not used. recordType and recordId are read here, so they must be set before
        // this call. start and end default to -1.
        recognizer?.start(language, content, recordType, recordId, start, end)
    }

    /**
     * 显示录音对应的倒计时，用以实时更新倒计时
     * @param listener 回调，返回值为录音剩余时间，单位-毫秒
     */
    fun setCountDownListener(listener: (leftTime: Long) -> Unit) {
        waveView.setTimeListener(listener)
    }

    /**
     * 设置录音模式
     * @param mode 0-后台接口规范评测模式，1-XML协议规范评测模式，2-AI引擎规范评测模式
     */
    fun setEvaluateMode(mode: Int) {
        // Mode 0 counts as non-evaluating, so no progress indicator appears after stopping. Each
        // call builds a new recognizer and callback.
        isEvaluateMode = mode > 0
        recognizer = when (mode) {
            0 -> BaseRecorder()
            1 -> XmlRecorder()
            2 -> AiEngineRecorder()
            else -> null
        }
        recognizer?.setCallback(object: Recorder.RecorderCallback {
            override fun onResult(result: RecordResult, resultXml: String?) {
                // The result is applied on the UI thread, which clears both busy flags. The
                // countdown release below runs at once on the calling thread.
                post {
                    isEndOfSpeech = false
                    isStarted = false
                    waveView.showScore(result.score)
                    callback?.onResult(result)
                    uploadResult(resultXml)
                }
                countDownHelper.onRelease()
            }

            override fun onTimeout() {
                waveView.clickRecord()
                countDownHelper.onRelease()
            }

            override fun onEndOfSpeech() {
                // Has the same view effect as a stop click, but the recognizer is not told to stop
                // and isStarted stays true until the result arrives.
                isEndOfSpeech = true
                waveView.setProgressVisible(isEvaluateMode)
                countDownHelper.onRelease()
            }

            override fun onVolumeChanged(volume: Int) {
                // The volume is scaled so that 30 maps to 100 and then truncated. For example,
                // volume 2 gives 6, which presses the timer, and volume 3 gives 10, which releases
                // it.
                val h = (volume * 100f / 30).toInt()
                waveView.onVolumeChanged(h)
                if (h < 10) {
                    countDownHelper.onPress()
                } else {
                    countDownHelper.onRelease()
                }
            }
        })
        waveView.setPlayerFlag(false) //重置播放状态标识符，可支持重复点击播放原音
    }

    fun setOnlyShowOrHideCountDownView(show: Boolean) {
        waveView.setInteractive(show)
    }

    /**
     * 录音权限错误
     */
    fun setRecordAudioUnAvailable() {
        waveView.setState(3)
    }

    /**
     * 显示或隐藏背景图片
     */
    fun setRecordBgIsShow(show: Boolean) {
        // INVISIBLE keeps the view's space in the layout, and layouts without a ripple view skip
        // this.
        waveView.getRippleView()?.let { it.visibility = if(show) View.VISIBLE else View.INVISIBLE }
    }

    /**
     * 设置是否开启录音功能
     * @param enable 是否开启录音
     */
    fun setRecordEnable(enable: Boolean) {
        if (enable) {
            waveView.enableRecord()
        } else {
            waveView.disableRecord()
        }
    }

    /**
     * 设置录音id,录音上传使用
     * @param recordId 录音id
     */
    fun setRecordId(recordId: Long) {
        this.recordId = recordId
    }

    /**
     * 设置发音类型
     * @param recordType 0为跟读，1为单词PK，2为句子PK
     */
    fun setRecordType(recordType: Int) {
        this.recordType = recordType
    }

    /**
     * 设置资源配置，卡片经常用
     * @param config 资源配置
     */
    fun setResConfig(config: WaveConfig? = null) {
        waveView.setCallback(config)
    }

    /**
     * 设置分数
     * @param score 分数
     */
    fun setScore(@IntRange(from = 0, to = 100) score: Int) {
        waveView.setScore(score)
    }

    /**
     * 设置录音时长限制
     * @param duration 录音时长限制，单位-毫秒
     */
    fun setTimeLimit(duration: Long) {
        // A recognizer created by a later setEvaluateMode call does not keep this limit.
        recognizer?.setDuration(duration)
    }

    /**
     * 隐藏波形view
     */
    fun hideWave() {
        waveView.onPause()
    }

    /**
     * 资源释放
     * 需要在activity的onDestroy中触发此方法
     */
    fun destroy() {
        // Leaves the flags untouched and does not call destroy on the recognizer.
        callback = null
        recognizer?.release()
        waveView.release()
    }

    /**
     * 取消录音
     */
    fun cancelRecording() {
        reset()
        // -1 is passed straight to the view, outside the 0 to 100 range declared on setScore.
        waveView.setScore(-1)
    }

    /**
     * 停止录音
     */
    fun stopRecording() {
        isRecording = false
        waveView.setOriAudioState(0)
    }

    /**
     * 开始录音
     */
    fun startRecording() {
        isRecording = true
        waveView.setOriAudioState(1)
        isStopping = false
        waveView.setState(1)
    }

    /**
     * 闲置状态，录音上传录音成功并本地删除时
     */
    fun setIdleState() {
        isStopping = false
        waveView.setState(1)
    }

    /**
     * 设置成播放录音状态，录音上传成功时
     */
    fun setStoppingState() {
        isStopping = true
        waveView.setState(2)
        isRecording = false
        waveView.setOriAudioState(0)
    }

    /**
     * 模拟录音
     */
    fun performRecordClick() {
        // Goes through the same guards as a tap, including the 1500 ms window and the network
        // check.
        waveView.getRecordButton().performClick()
    }

    /**
     * 停止波浪动画(不做其他重置)
     */
    fun stopAnimation() {
        waveView.reset()
    }

    /**
     * 设置录音可录制最长时间,单位毫秒
     */
    fun setCountDownTime(time: Long) {
        waveView.setDuration(time)
    }

    /**
     * 设置波浪显示骨架，场景：停留页且录音未上传成功
     */
    fun setWaveState(state: Int) {
        waveView.setStarRating(state)
    }

    /**
     * 重置
     */
    fun reset() {
        // The flags are cleared first, so stopRecording and setIdleState only repeat their view
        // updates.
        isStopping = false
        isRecording = false
        isEndOfSpeech = false
        isStarted = false

        stopRecording()
        setIdleState()

        recognizer?.cancel()
        countDownHelper.onRelease()
        waveView.cancel()
    }

    /**
     * 上传录音三件套
     * @param result 语音评测返回结果
     */
    private fun uploadResult(result: String?) {
        // Skipped when there is no result XML or when ConfigStore.speakRecordUpload is off.
        if (result.isNullOrEmpty()) {
            return
        }
        if (!ConfigStore.speakRecordUpload) {
            return
        }

        // recordType and recordId are read when this block runs, not when the result arrived.
        Observable.create<ZipFilesWrapper> {
            val files = mutableListOf<String>()
            val wavPath = when (recordType) {
                1 -> SpeakFilePaths.getSpeechWavPath(context, recordId)
                2 -> SpeakFilePaths.getWordWavPath(context, recordId)
                else -> null
            }
            wavPath?.run {
                files.add(this)
            }

            result?.run {
                val xmlPath = when (recordType) {
                    1 -> SpeakFilePaths.getSpeechXmlPath(context, recordId)
                    2 -> SpeakFilePaths.getWordXmlPath(context, recordId)
                    else -> null
                }
                xmlPath?.run {
                    // The XML is written to disk first, so the zip holds it alongside the audio.
                    FileUtils.writeText(this, result)
                    files.add(this)
                }
            }

            val zipPath = when (recordType) {
                1 -> SpeakFilePaths.getSpeechZipPath(context, recordId)
                2 -> SpeakFilePaths.getWordZipPath(context, recordId)
                else -> null
            }

            // A null zipPath is still emitted, and the subscriber then skips zipping and
            // uploading.
            it.onNext(ZipFilesWrapper(zipPath, files))
            it.onComplete()
        }
                .applyIOSchedulers()
                .subscribe(Consumer {
                    if (it != null) {
                        val zipPath = it.zipPath
                        // The upload starts only after zipFiles returns true.
                        if (zipPath != null && ZipUtils.zipFiles(it.files, zipPath)) {
                            CommonRepository.instance.uploadSpokenAudio(recordId, recordType, zipPath)
                        }
                    }
                }, ErrorLogger)
    }


    /**
     * 回调接口
     */
    interface RecordCallback {
        /**
         * 录音结束回调
         */
        fun onRecordStop()

        /**
         * 录音开始回调
         */
        fun onRecordStart()

        /**
         * 准备就绪回调
         */
        fun onPrepare()

        /**
         * 录音识别结果回调，接口见[RecordResult]
         * @param result 识别结果
         */
        fun onResult(result: RecordResult)

        /**
         * 录音时间结束回调
         */
        fun onRecordTimeout()

        /**
         * 录音是否需要拦截回调，可根据是否拦截决定是否录音
         */
        fun shouldIntercept(): Boolean

        /**
         * 录音开始回调
         * 语音是否需要停止播放
         */
        fun onRecordingChanged(recording: Boolean)
    }

    /**
     * Carries the zip target and its source paths from the create block to the subscriber, and
     * compares them by value.
     */
    class ZipFilesWrapper(val zipPath: String?, val files: List<String>) {

        override fun equals(other: Any?): Boolean {
            if (this !== other) {
                return other is ZipFilesWrapper &&
                        this.zipPath == other.zipPath &&
                        this.files == other.files
            }
            return true
        }

        override fun hashCode(): Int {
            // A null zipPath counts as 0, so a null path with an empty list hashes to the list's
            // hash.
            return (zipPath?.hashCode() ?: 0) * 31 + files.hashCode()
        }

        override fun toString(): String {
            return "ZipFilesWrapper(zipPath=$zipPath, files=$files)"
        }
    }

    /**
     * Errors from the upload chain are only printed.
     */
    private object ErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            t.printStackTrace()
        }
    }

    companion object

}
