/*
 * Records microphone audio into a file, one recording at a time. start, stop and cancel swap the
 * single worker under the object's lock. The worker thread streams AudioRecord reads into a
 * temporary PCM file, hands each chunk to the data listener and a throttled volume to the main
 * thread, then, on a kept finish, writes the target as WAV or PCM. When the thread ends it clears
 * worker only if it is still the current one, so an older thread never clears a newer recording.
 */
package com.belvatia.recordlib.recorder

import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.belvatia.recordlib.recorder.listener.RecordDataListener
import com.belvatia.recordlib.recorder.listener.RecordResultListener
import com.belvatia.recordlib.recorder.listener.RecordVolumeListener
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import kotlin.math.log10
import kotlin.math.sqrt

/**
 * Captures one recording at a time with AudioRecord on a worker thread. The PCM goes to a temporary
 * file beside the target; stop turns it into the configured format and reports the file, cancel
 * drops it.
 */
internal object RecordHelper {

    private const val TAG = "RecordHelper"

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The current recording or null. It is written under this object's lock by start, stop, cancel
     * and the thread's own finally block, and read without the lock by isRecording.
     */
    @Volatile
    private var worker: RecordThread? = null

    var showLog = false

    /**
     * Goes false as soon as stop or cancel returns, even while the thread may still be converting.
     * It also goes false when the thread ends by itself after a failed read or an exception.
     */
    val isRecording: Boolean
        get() = worker != null

    @Synchronized
    fun start(config: RecordConfig, dataListener: RecordDataListener?, volumeListener: RecordVolumeListener?, resultListener: RecordResultListener?) {
        // One recording at a time: an earlier one still running is dropped.
        worker?.finish(false)
        // The target path is taken once, here. The thread still reads the same config object
        // later: the sample rate at start and the format at the end.
        val thread = RecordThread(config.recordFile(), config, dataListener, volumeListener, resultListener)
        worker = thread
        thread.start()
    }

    @Synchronized
    fun stop() {
        // Only signals the thread and returns; the conversion and the result callback follow later
        // on the worker thread.
        worker?.finish(true)
        worker = null
    }

    @Synchronized
    fun cancel() {
        worker?.finish(false)
        worker = null
    }

    private fun log(msg: String) {
        if (showLog) Log.d(TAG, msg)
    }

    /**
     * Loudness of a chunk of 16-bit little-endian PCM on a 0..30 scale: its RMS level in decibels
     * (0..~90) divided by 3.
     */
    fun volumeOf(data: ByteArray, size: Int): Int {
        val samples = size / 2
        if (samples == 0) return 0
        var sum = 0.0
        for (i in 0 until samples) {
            // The low byte is masked to unsigned and the high byte keeps its sign, giving
            // -32768..32767.
            val sample = (data[2 * i].toInt() and 0xff) or (data[2 * i + 1].toInt() shl 8)
            sum += sample.toDouble() * sample
        }
        val rms = sqrt(sum / samples)
        if (rms < 1.0) return 0
        // For example, an RMS of 1000 is 60 dB and returns 20; full scale, about 32768, gives
        // about 90 dB and returns 30.
        return (20 * log10(rms) / 3).toInt()
    }

    /**
     * Writes a 44-byte WAV header before pcm's data into wav.
     */
    fun pcmToWav(pcm: File, wav: File, config: RecordConfig) {
        val dataLength = pcm.length()
        val byteRate = config.sampleRate * config.channelCount * config.sampleBits / 8
        val header = ByteArray(44)
        fun putInt(offset: Int, value: Long) {
            for (i in 0 until 4) header[offset + i] = (value shr (8 * i) and 0xff).toByte()
        }
        fun putShort(offset: Int, value: Int) {
            header[offset] = (value and 0xff).toByte()
            header[offset + 1] = (value shr 8 and 0xff).toByte()
        }
        "RIFF".toByteArray().copyInto(header, 0)
        // The RIFF chunk size is everything after the first 8 bytes: the 36 remaining header bytes
        // plus the data.
        putInt(4, dataLength + 36)
        "WAVE".toByteArray().copyInto(header, 8)
        "fmt ".toByteArray().copyInto(header, 12)
        putInt(16, 16)
        putShort(20, 1)
        putShort(22, config.channelCount)
        putInt(24, config.sampleRate.toLong())
        putInt(28, byteRate.toLong())
        putShort(32, config.channelCount * config.sampleBits / 8)
        putShort(34, config.sampleBits)
        "data".toByteArray().copyInto(header, 36)
        putInt(40, dataLength)
        FileOutputStream(wav).use { out ->
            out.write(header)
            pcm.inputStream().use { it.copyTo(out) }
        }
    }

    private class RecordThread(
        private val target: File,
        private val config: RecordConfig,
        private val dataListener: RecordDataListener?,
        private val volumeListener: RecordVolumeListener?,
        private val resultListener: RecordResultListener?
    ) : Thread("RecordThread") {

        @Volatile
        private var running = true

        @Volatile
        private var keep = true

        /**
         * The thread id in the name keeps an old thread that is still finishing and a new one for
         * the same target from sharing a temporary file.
         */
        private val pcmFile = File(target.parentFile, target.name + "." + id + ".tmp.pcm")

        fun finish(keep: Boolean) {
            // keep is written before running is cleared, so once the loop sees running false it
            // also sees the keep value given here.
            this.keep = keep
            running = false
        }

        override fun run() {
            var audioRecord: AudioRecord? = null
            var written = false
            try {
                target.parentFile?.mkdirs()
                val minSize = AudioRecord.getMinBufferSize(config.sampleRate, config.channelConfig, config.encodingConfig)
                // getMinBufferSize returns a negative error code for unsupported parameters. The
                // fallback of sampleRate / 5 bytes is 3200 at 16000 Hz, which is 100 ms of 16-bit
                // mono.
                val bufferSize = if (minSize > 0) minSize else config.sampleRate / 5
                audioRecord = AudioRecord(MediaRecorder.AudioSource.MIC, config.sampleRate, config.channelConfig, config.encodingConfig, bufferSize)
                val buffer = ByteArray(bufferSize)
                val byteRate = config.sampleRate * config.channelCount * config.sampleBits / 8
                FileOutputStream(pcmFile).use { out ->
                    audioRecord.startRecording()
                    log("start recording to $target")
                    val startTime = System.nanoTime() / 1000000
                    var total = 0L
                    var lastVolumeTime = 0L
                    while (running) {
                        val read = audioRecord.read(buffer, 0, buffer.size)
                        if (read < 0) {
                            log("AudioRecord.read failed: $read")
                            break
                        }
                        if (read == 0) continue
                        out.write(buffer, 0, read)
                        total += read
                        dataListener?.onData(buffer.copyOf(read), read)
                        val now = System.nanoTime() / 1000000
                        // The wave is redrawn at most every 100 ms.
                        if (now - lastVolumeTime >= 100) {
                            lastVolumeTime = now
                            val volume = volumeOf(buffer, read)
                            volumeListener?.let { mainHandler.post { it.onVolumeChanged(volume) } }
                        }
                        // Audio arrives in real time: a source that answers at once is read no
                        // faster than its sample rate.
                        val ahead = total * 1000 / byteRate - (now - startTime)
                        if (ahead > 0) Thread.sleep(ahead)
                    }
                }
                if (keep) {
                    when (config.format) {
                        RecordConfig.RecordFormat.WAV -> pcmToWav(pcmFile, target, config)
                        RecordConfig.RecordFormat.PCM -> pcmFile.copyTo(target, true)
                    }
                    written = true
                }
            } catch (e: IOException) {
                log("recording failed: $e")
            } catch (e: RuntimeException) {
                log("recording failed: $e")
            } catch (e: InterruptedException) {
                log("recording interrupted")
            } finally {
                // Runs on every path. stop throws IllegalStateException on a record that never
                // started; it is swallowed so that release and the temporary-file delete still
                // run.
                try {
                    audioRecord?.stop()
                } catch (e: IllegalStateException) {
                }
                audioRecord?.release()
                pcmFile.delete()
                // Uses the same lock as start, stop and cancel; the identity check leaves a newer
                // worker in place.
                synchronized(RecordHelper) {
                    if (worker === this) worker = null
                }
            }
            // A thread ended by cancel, or replaced by a new start, reports nothing. A kept one
            // reports null when the conversion did not complete.
            if (keep) {
                val file = if (written) target else null
                log("recording finished: $file")
                resultListener?.let { mainHandler.post { it.onResult(file) } }
            }
        }
    }
}
