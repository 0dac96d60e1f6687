package com.belvatia.recordlib.recorder

import android.media.AudioFormat
import java.io.File

/**
 * What is recorded and where: 16 kHz mono 16-bit PCM, kept as raw PCM or as a WAV file.
 */
class RecordConfig(var format: RecordFormat = RecordFormat.WAV) {

    var sampleRate: Int = 16000
    val channelConfig: Int = AudioFormat.CHANNEL_IN_MONO
    val encodingConfig: Int = AudioFormat.ENCODING_PCM_16BIT

    /**
     * Folder of the next recording; ends with a separator.
     */
    var recordDir: String = ""
        set(value) {
            field = if (value.isEmpty() || value.endsWith(File.separator)) value else value + File.separator
        }

    /**
     * Name of the next recording without extension; empty means a name from the start time.
     */
    var fileName: String = ""

    val channelCount: Int
        get() = 1

    val sampleBits: Int
        get() = 16

    /**
     * The file the next recording is written to: recordDir + fileName + extension.
     */
    fun recordFile(): File {
        val name = if (fileName.isEmpty()) "record_${System.currentTimeMillis()}" else fileName
        return File(recordDir + name + format.extension)
    }

    enum class RecordFormat(val extension: String) {
        PCM(".pcm"),
        WAV(".wav")
    }
}
