package com.belvatia.recordlib.recorder.listener

import java.io.File

/**
 * Receives the finished recording file (null when nothing could be written), on the main thread.
 */
interface RecordResultListener {
    fun onResult(file: File?)
}
