/*
 * Scores speech through the AIEngine cloud service on top of BaseRecorder's recording and timeout
 * handling. start reuses the base setup, then routes every audio buffer to aiengine_feed and
 * silences the base file result; startRecording opens an engine session whose JSON messages become
 * RecordResult values for the current callback. Every engine call goes through the shared
 * ChivoxUtils.engineState, so start must come before startRecording.
 */
package com.belvatia.activity.widget.voicewave.recorder2

import com.chivox.AIEngine
import com.belvatia.activity.AppLike
import com.belvatia.activity.utils.AppActivityManager
import com.belvatia.activity.utils.Logger
import com.belvatia.activity.utils.SpeakFilePaths
import com.belvatia.activity.widget.voicewave.util.ChivoxUtils
import com.belvatia.activity.widget.voicewave.util.RecordResult
import com.belvatia.activity.widget.voicewave.util.ResultParser
import com.belvatia.recordlib.recorder.listener.RecordDataListener
import com.belvatia.recordlib.recorder.listener.RecordResultListener

import org.json.JSONObject

import java.io.File

class AiEngineRecorder : BaseRecorder() {

    override fun start(
        language: String,
        content: String,
        type: Int,
        uuid: Long,
        theme: Long,
        coreProbabilityThreshold: Long
    ) {
        super.start(language, content, type, uuid, theme, coreProbabilityThreshold)
        // Set after super.start so these listeners replace the ones the base installed; without
        // EmptyFileListener the base listener would report a fixed score of 100 once the file is
        // written.
        recorder.setDataListener(AiFeedListener)
        recorder.setResultListener(EmptyFileListener)
    }

    override fun startRecording() {
        super.startRecording()

        val text = content
        // content is null only if start was never called; the callback then gets a score of 0 and
        // no engine session is opened.
        if (text == null) {
            currentCallback?.let {
                val result = RecordResult()
                result.score = 0
                it.onResult(result, null)
            }
            return
        }

        engineCallback = AIEngine.aiengine_callback { _, type, data, size ->
            if (type == AIEngine.AIENGINE_MESSAGE_TYPE_JSON) {
                try {
                    val message = String(data, 0, size)
                    val json = JSONObject(message)
                    Logger.logDebug(message)
                    // VAD and volume progress messages are reported too, as results with score 0,
                    // so the callback can see several results in one session.
                    if (json.has("vad_status") || json.has("volume")) {
                        currentCallback?.let {
                            val result = RecordResult()
                            result.score = 0
                            it.onResult(result, null)
                        }
                    } else {
                        currentCallback?.let {
                            // A message that ResultParser cannot turn into a result falls back to
                            // a score of 0.
                            val result = ResultParser().parse(message) ?: RecordResult().apply {
                                score = 0
                            }
                            it.onResult(result, null)
                        }
                    }
                } catch (t: Throwable) {
                    // Messages that cannot be handled are ignored
                }
            }
            0
        }
        val activity = AppActivityManager.instance.currentBaseActivity
        // With no current base activity the engine is not started, and only the base timeout still
        // reaches the callback.
        if (activity != null) {
            val isAlphabetic = SpeakFilePaths.isAlphabetic(text)
            // Text that SpeakFilePaths judges alphabetic is scored as a sentence, any other text
            // as a word.
            val aiEngineType = if (isAlphabetic) {
                "en.sent.score"
            } else {
                "en.word.score"
            }
            // refText goes through JSONObject.quote so quotes or backslashes in the text cannot
            // break the JSON; the audio block describes mono 16-bit 16 kHz WAV sent
            // speex-compressed.
            val jsonParams =
                "{\"coreProvideType\": \"cloud\", \"app\": {\"userId\": \"${AppLike.instance.userId}\"}, \"audio\": {\"audioType\": \"wav\", \"channel\": 1, \"sampleBytes\": 2, \"sampleRate\": 16000,\"compress\":\"speex\"}, \"request\": {\"coreType\": \"$aiEngineType\", \"refText\":${JSONObject.quote(text)}, \"rank\": 100}}"
            val id = ByteArray(64)
            AIEngine.aiengine_start(
                ChivoxUtils.engineState,
                jsonParams,
                id,
                engineCallback,
                activity
            )
        }
    }

    override fun stopRecording() {
        super.stopRecording()
        AIEngine.aiengine_stop(ChivoxUtils.engineState)
    }

    override fun destroy() {
        super.destroy()
        engineCallback = null
        setCallback(null)
    }

    override fun cancel() {
        super.cancel()
        AIEngine.aiengine_cancel(ChivoxUtils.engineState)
    }

    private var engineCallback: AIEngine.aiengine_callback? = null

    private object AiFeedListener : RecordDataListener {
        override fun onData(bytes: ByteArray, size: Int) {
            AIEngine.aiengine_feed(ChivoxUtils.engineState, bytes, size)
        }
    }

    private object EmptyFileListener : RecordResultListener {
        override fun onResult(file: File?) = Unit
    }
}
