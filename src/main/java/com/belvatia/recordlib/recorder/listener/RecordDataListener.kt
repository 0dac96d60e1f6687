package com.belvatia.recordlib.recorder.listener

/**
 * Receives every chunk of raw PCM audio while recording, on the recording thread.
 */
interface RecordDataListener {
    fun onData(data: ByteArray, size: Int)
}
