/*
 * Scores speech through AnalyticsInitializer instead of RecordManager. start turns the text into
 * an input string and a theme name, works out the recording time and passes them to the engine
 * with the record path; startRecording then hands that input and a listener to the engine, and the
 * listener forwards results, end of speech and volume to the current callback. setDuration only
 * affects a later start, since the time is read there.
 */
package com.belvatia.activity.widget.voicewave.recorder2

import com.belvatia.activity.AppLike
import com.belvatia.activity.randomInt
import com.belvatia.activity.utils.SpeakFilePaths
import com.belvatia.activity.widget.voicewave.util.AnalyticsInitializer
import com.belvatia.activity.widget.voicewave.recorder2.Recorder.RecorderCallback
import com.belvatia.activity.widget.voicewave.util.RecordResult

class XmlRecorder : Recorder {

    private var engineField: AnalyticsInitializer? = null
    /**
     * Created and initialised with the application on first access; destroy drops it, so the next
     * access builds a fresh one.
     */
    private val engine: AnalyticsInitializer
        get() {
            if (engineField == null) {
                engineField = AnalyticsInitializer()
                engineField!!.init(AppLike.instance)
            }
            return engineField!!
        }

    private var callback: RecorderCallback? = null
    private var xmlInput: String? = null
    private var duration = -1L

    override fun startRecording() {
        engine.start(xmlInput, listener)
    }

    override fun stopRecording() {
        engine.stop()
    }

    override fun destroy() {
        engineField?.destroy()
        engineField = null
    }

    override fun setDuration(duration: Long) {
        this.duration = duration
    }

    override fun start(
        language: String,
        content: String,
        type: Int,
        uuid: Long,
        theme: Long,
        coreProbabilityThreshold: Long
    ) {
        val themeName: String
        // Alphabetic text becomes a [word] line plus the text with theme read_word, other text a
        // [content] line plus the text with read_sentence; for zh_cn the raw text replaces the
        // input while the theme name stays.
        if (SpeakFilePaths.isAlphabetic(content)) {
            xmlInput = "[word]\n" + content
            themeName = "read_word"
        } else {
            xmlInput = "[content]\n" + content
            themeName = "read_sentence"
        }
        if (language == "zh_cn") {
            xmlInput = content
        }

        val path = SpeakFilePaths.getRecordPathByType(AppLike.instance, type, uuid)
        // Recording time: 1.5 s per character, kept between 5 s and 30 s
        var recordDuration = duration
        if (recordDuration == -1L) {
            // Example: a 4-character text gives 6000 ms, passed to setParams as the string 6000
            // unless theme replaces it.
            val estimated = 1500f.times(content.length).toLong()
            recordDuration = estimated
            if (estimated < 5000) recordDuration = 5000
            else if (estimated > 30000) recordDuration = 30000
        }
        // Any theme but -1 replaces the duration of this start.
        if (theme != -1L) {
            recordDuration = theme
        }
        engine.setParams(language, themeName, "$recordDuration", path, coreProbabilityThreshold)
    }

    override fun cancel() {
        engine.cancel()
    }

    override fun setCallback(callback: RecorderCallback?) {
        this.callback = callback
    }

    override fun release() = Unit

    private val listener = object : AnalyticsInitializer.ResultListener {
        override fun onResult(result: RecordResult, xml: String) {
            callback?.onResult(result, xml)
        }

        override fun onEndOfSpeech() {
            callback?.onEndOfSpeech()
        }

        override fun onVolumeChanged(volume: Int, data: ByteArray?) {
            callback?.onVolumeChanged(volume)
        }

        override fun onError(code: Int, message: String?) {
            // An engine error still ends in a result: a score from randomInt over 0..100 and an
            // empty XML string.
            val range = IntRange(0, 100)
            val score = randomInt(range)
            onResult(RecordResult().apply { this.score = score }, "")
        }
    }
}
