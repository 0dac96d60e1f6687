package com.belvatia.recordlib.recorder.listener

/**
 * Receives the loudness of each recorded chunk (0..30, see RecordHelper.volumeOf), on the main thread.
 */
interface RecordVolumeListener {
    fun onVolumeChanged(volume: Int)
}
