package com.belvatia.activity.widget.voicewave.util

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.belvatia.recordlib.RecordManager
import com.belvatia.recordlib.recorder.RecordConfig
import com.belvatia.recordlib.recorder.listener.RecordResultListener
import com.belvatia.recordlib.recorder.listener.RecordVolumeListener
import java.io.File

/**
 * Set-up of the speech evaluation engine: the app registers its engine app id once
 * (AppLike.initModules), and the speaking pages ask isInitialized before they evaluate.
 *
 * An instance runs one evaluation session for XmlRecorder (the XML-protocol mode): setParams names
 * the audio file and the longest recording, start records the answer there, stop (or the time
 * limit) ends it. The evaluation engine itself can't be had here, so every finished recording is
 * answered with onError(ERROR_ENGINE_UNAVAILABLE).
 */
class AnalyticsInitializer {

    private var context: Context? = null
    private var audioPath: String? = null
    private var maxDuration = 0L
    private var listener: ResultListener? = null
    private val handler = Handler(Looper.getMainLooper())
    private val timeLimit = Runnable { stop() }

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    /**
     * @param language evaluation language (en_us, zh_cn)
     * @param category read_word or read_sentence
     * @param duration longest recording in ms
     * @param audioPath where the recording is saved
     * @param threshold the engine's core probability threshold
     */
    fun setParams(language: String, category: String, duration: String, audioPath: String?, threshold: Long) {
        this.audioPath = audioPath
        maxDuration = duration.toLongOrNull() ?: 0L
    }

    /**
     * Starts recording the answer to [text] (the evaluation XML) into the audio path.
     */
    fun start(text: String?, listener: ResultListener) {
        this.listener = listener
        val path = audioPath
        val app = context?.applicationContext as? Application
        if (app == null || path == null) {
            listener.onError(ERROR_NO_AUDIO_PATH, "no audio path")
            return
        }
        val file = File(path)
        val recorder = RecordManager.getInstance()
        recorder.init(app, false)
        recorder.setFormat(RecordConfig.RecordFormat.WAV)
        recorder.setRecordDir(file.parent ?: "")
        recorder.setFileName(file.nameWithoutExtension)
        recorder.setDataListener(null)
        recorder.setVolumeListener(object : RecordVolumeListener {
            override fun onVolumeChanged(volume: Int) {
                this@AnalyticsInitializer.listener?.onVolumeChanged(volume, null)
            }
        })
        recorder.setResultListener(object : RecordResultListener {
            override fun onResult(file: File?) {
                val current = this@AnalyticsInitializer.listener ?: return
                current.onEndOfSpeech()
                if (file == null) {
                    current.onError(ERROR_RECORD_FAILED, "recording failed")
                } else {
                    current.onError(ERROR_ENGINE_UNAVAILABLE, "speech evaluation engine unavailable")
                }
            }
        })
        recorder.start()
        if (maxDuration > 0) {
            handler.postDelayed(timeLimit, maxDuration)
        }
    }

    fun stop() {
        handler.removeCallbacks(timeLimit)
        RecordManager.getInstance().stop()
    }

    fun cancel() {
        handler.removeCallbacks(timeLimit)
        RecordManager.getInstance().cancel()
    }

    fun destroy() {
        cancel()
        listener = null
        context = null
    }

    interface ResultListener {
        fun onResult(result: RecordResult, xml: String)
        fun onEndOfSpeech()
        fun onVolumeChanged(volume: Int, data: ByteArray?)
        fun onError(code: Int, message: String?)
    }

    companion object {

        const val ERROR_NO_AUDIO_PATH = 1
        const val ERROR_RECORD_FAILED = 2
        const val ERROR_ENGINE_UNAVAILABLE = 3

        @Volatile
        private var appId: String? = null

        fun init(context: Context, appId: String) {
            this.appId = appId
        }

        /**
         * False until init has run with a non-empty app id.
         */
        fun isInitialized(): Boolean = !appId.isNullOrEmpty()
    }
}
