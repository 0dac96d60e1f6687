/*
 * Drives the shared RecordManager for one utterance and turns its events into RecorderCallback
 * calls. start stores the text, estimates a recording time when none was set, installs volume and
 * file listeners and picks the file name and directory; startRecording then starts capture and
 * schedules a timeout message on RecorderHandler, which stopRecording and cancel remove.
 * Subclasses reach the manager, the callback and the text through the protected members.
 */
package com.belvatia.activity.widget.voicewave.recorder2

import android.os.Handler
import android.os.Message
import com.belvatia.activity.AppLike
import com.belvatia.activity.utils.SpeakFilePaths
import com.belvatia.activity.widget.voicewave.recorder2.Recorder.RecorderCallback
import com.belvatia.activity.widget.voicewave.util.RecordResult
import com.belvatia.recordlib.RecordManager
import com.belvatia.recordlib.recorder.RecordConfig
import com.belvatia.recordlib.recorder.listener.RecordResultListener
import com.belvatia.recordlib.recorder.listener.RecordVolumeListener

import java.io.File
import java.lang.ref.WeakReference

open class BaseRecorder : Recorder {

    private var recorderField: RecordManager? = null
    /**
     * Created on first access: takes the RecordManager singleton, initialises it with the
     * application and selects WAV output; recorderField keeps it for later calls.
     */
    protected val recorder: RecordManager
        get() {
            if (recorderField == null) {
                recorderField = RecordManager.getInstance()
                val recorder = recorderField!!
                recorder.init(AppLike.instance, false)
                recorder.setFormat(RecordConfig.RecordFormat.WAV)
            }
            return recorderField!!
        }

    private val handler = RecorderHandler(this)
    private var callback: RecorderCallback? = null

    protected val currentCallback: RecorderCallback?
        get() = callback

    /**
     * 文本内容
     */
    protected var content: String? = null
        private set
    /**
     * -1 means no duration was set through setDuration; then estimatedDuration, filled in by
     * start, is used instead.
     */
    private var duration: Long = -1L
    private var estimatedDuration: Long = -1L

    override fun cancel() {
        recorder.cancel()
        handler.removeMessages(111)
    }

    override fun start(
        language: String,
        content: String,
        type: Int,
        uuid: Long,
        theme: Long,
        coreProbabilityThreshold: Long
    ) {
        this.content = content
        // Recording time: 1.5 s per character, kept between 5 s and 30 s
        if (duration == -1L) {
            // Example: 5 characters give 7500 ms; 2 characters give 3000, raised to 5000; 25
            // characters give 37500, capped at 30000.
            val estimated = 1500f.times(content.length).toLong()
            estimatedDuration = estimated
            if (estimated < 5000) estimatedDuration = 5000
            else if (estimated > 30000) estimatedDuration = 30000
        }

        recorder.setVolumeListener(object : RecordVolumeListener {
            override fun onVolumeChanged(volume: Int) {
                callback?.onVolumeChanged(volume)
            }
        })

        recorder.setResultListener(object : RecordResultListener {
            override fun onResult(file: File?) {
                callback?.let {
                    val result = RecordResult()
                    // A finished file is reported as a score of 100, with isSentence true for text
                    // that is not alphabetic.
                    result.isSentence = !SpeakFilePaths.isAlphabetic(content)
                    result.score = 100
                    it.onResult(result, null)
                }
            }
        })

        recorder.setFileName(uuid.toString())

        // Type 1 records under the speeches directory and type 2 under the words directory, each
        // in a subfolder named by uuid; any other type sets no directory in this call.
        when (type) {
            1 -> recorder.setRecordDir(SpeakFilePaths.getSpeechesDir(AppLike.instance) + File.separator + uuid + File.separator)
            2 -> recorder.setRecordDir(SpeakFilePaths.getWordsDir(AppLike.instance) + File.separator + uuid + File.separator)
        }
    }

    override fun startRecording() {
        recorder.start()
        // Message 111 fires notifyTimeout after the set duration, or else after the estimate made
        // in start.
        handler.sendEmptyMessageDelayed(111, if (duration == -1L) estimatedDuration else duration)
    }

    override fun setDuration(duration: Long) {
        this.duration = duration
    }

    override fun stopRecording() {
        recorder.stop()
        handler.removeMessages(111)
    }

    override fun setCallback(callback: RecorderCallback?) {
        this.callback = callback
    }

    override fun destroy() {
        recorderField?.release()
    }

    override fun release() {
        handler.removeCallbacksAndMessages(null)
    }

    private fun notifyTimeout() {
        callback?.onTimeout()
    }

    /**
     * Builds the same score-100 result as the file listener; the volume passed in does not enter
     * it.
     */
    private fun notifyVolume(volume: Int) {
        callback?.let {
            val result = RecordResult()
            result.isSentence = !SpeakFilePaths.isAlphabetic(content ?: "")
            result.score = 100
            it.onResult(result, null)
        }
    }


    /**
     * Handler() binds to the looper of the thread that creates the recorder, so timeouts arrive on
     * that thread; the WeakReference lets a pending delayed message outlive the recorder without
     * keeping it reachable.
     */
    class RecorderHandler(recorder: BaseRecorder) : Handler() {

        private val recorderRef = WeakReference(recorder)

        // 111: recording time is over, 222: finish with a default result
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            when (msg?.what) {
                111 -> recorderRef.get()?.notifyTimeout()
                222 -> recorderRef.get()?.notifyVolume(msg?.obj as Int)
            }
        }

        companion object
    }
}
