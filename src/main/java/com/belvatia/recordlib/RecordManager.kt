package com.belvatia.recordlib

import android.app.Application
import com.belvatia.recordlib.recorder.RecordConfig
import com.belvatia.recordlib.recorder.RecordHelper
import com.belvatia.recordlib.recorder.RecordService
import com.belvatia.recordlib.recorder.listener.RecordDataListener
import com.belvatia.recordlib.recorder.listener.RecordResultListener
import com.belvatia.recordlib.recorder.listener.RecordVolumeListener

/**
 * The app's entry to recording: set up once with init, configure the next file and listeners,
 * then start and stop (or cancel). Commands go to RecordService.
 */
class RecordManager private constructor() {

    private var context: Application? = null

    /**
     * @param showLog whether the recorder logs its steps
     */
    fun init(application: Application, showLog: Boolean) {
        context = application
        RecordHelper.showLog = showLog
    }

    fun setFormat(format: RecordConfig.RecordFormat) {
        RecordService.changeFormat(format)
    }

    fun setRecordDir(recordDir: String) {
        RecordService.changeRecordDir(recordDir)
    }

    fun setFileName(fileName: String) {
        RecordService.changeFileName(fileName)
    }

    fun setDataListener(listener: RecordDataListener?) {
        RecordService.setRecordDataListener(listener)
    }

    fun setVolumeListener(listener: RecordVolumeListener?) {
        RecordService.setRecordVolumeListener(listener)
    }

    fun setResultListener(listener: RecordResultListener?) {
        RecordService.setRecordResultListener(listener)
    }

    fun start() {
        context?.let { RecordService.startRecording(it) }
    }

    fun stop() {
        context?.let { RecordService.stopRecording(it) }
    }

    fun cancel() {
        context?.let { RecordService.cancelRecording(it) }
    }

    /**
     * Drops a running recording and the listeners.
     */
    fun release() {
        cancel()
        setDataListener(null)
        setVolumeListener(null)
        setResultListener(null)
    }

    companion object {
        private val shared by lazy { RecordManager() }

        @JvmStatic
        fun getInstance(): RecordManager = shared
    }
}
