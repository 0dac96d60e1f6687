/*
 * Contract shared by the recorders: configure with start, then run startRecording and
 * stopRecording or cancel, and finish with release or destroy; RecorderCallback receives results
 * with optional XML, timeouts, volume and end of speech.
 */
package com.belvatia.activity.widget.voicewave.recorder2

import com.belvatia.activity.widget.voicewave.util.RecordResult

interface Recorder {

    fun setCallback(callback: RecorderCallback?)

    fun start(language: String, content: String, type: Int, uuid: Long, theme: Long, coreProbabilityThreshold: Long)
    fun cancel()
    fun startRecording()
    fun stopRecording()
    fun destroy()
    fun setDuration(duration: Long)
    fun release()

    interface RecorderCallback {
        fun onResult(result: RecordResult, xml: String?)
        fun onTimeout()
        fun onVolumeChanged(volume: Int)
        fun onEndOfSpeech()
    }

}
