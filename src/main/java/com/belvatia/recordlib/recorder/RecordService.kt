/*
 * Exposes recording through service start intents. The companion functions either store the config
 * and listeners in static fields or send an intent whose int extra names the command, and
 * onStartCommand dispatches that command to RecordHelper. Stop and cancel also stop the service
 * for that start id, while start leaves it running.
 */
package com.belvatia.recordlib.recorder

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.belvatia.recordlib.recorder.listener.RecordDataListener
import com.belvatia.recordlib.recorder.listener.RecordResultListener
import com.belvatia.recordlib.recorder.listener.RecordVolumeListener

/**
 * Runs the recordings: RecordManager sends it start, stop and cancel commands. The current
 * configuration and listeners are shared by every recording and kept here.
 */
class RecordService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent, or one without the extra, matches no branch and does nothing.
        when (intent?.getIntExtra(ACTION_NAME, ACTION_INVALID)) {
            // The listeners are read now and handed to the new thread, so changing them later
            // leaves a running recording on the old ones.
            ACTION_START_RECORD -> RecordHelper.start(currentConfig, dataListener, volumeListener, resultListener)
            ACTION_STOP_RECORD -> {
                RecordHelper.stop()
                // stopSelf(startId) stops the service only if no later start command has arrived.
                stopSelf(startId)
            }
            ACTION_CANCEL_RECORD -> {
                RecordHelper.cancel()
                stopSelf(startId)
            }
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        // A recording still running when the service goes away is stopped and kept.
        RecordHelper.stop()
    }

    companion object {
        private const val ACTION_NAME = "action_type"
        private const val ACTION_INVALID = 0
        private const val ACTION_START_RECORD = 1
        private const val ACTION_STOP_RECORD = 2
        private const val ACTION_CANCEL_RECORD = 3

        /**
         * One shared object, changed in place by the change functions. getCurrentConfig hands out
         * this same object, so changes made through it apply too.
         */
        private var currentConfig = RecordConfig()
        private var dataListener: RecordDataListener? = null
        private var volumeListener: RecordVolumeListener? = null
        private var resultListener: RecordResultListener? = null

        @JvmStatic
        fun getCurrentConfig(): RecordConfig = currentConfig

        fun changeFormat(format: RecordConfig.RecordFormat) {
            currentConfig.format = format
        }

        fun changeRecordDir(recordDir: String) {
            currentConfig.recordDir = recordDir
        }

        fun changeFileName(fileName: String) {
            currentConfig.fileName = fileName
        }

        fun setRecordDataListener(listener: RecordDataListener?) {
            dataListener = listener
        }

        fun setRecordVolumeListener(listener: RecordVolumeListener?) {
            volumeListener = listener
        }

        fun setRecordResultListener(listener: RecordResultListener?) {
            resultListener = listener
        }

        fun startRecording(context: Context) {
            send(context, ACTION_START_RECORD)
        }

        fun stopRecording(context: Context) {
            send(context, ACTION_STOP_RECORD)
        }

        fun cancelRecording(context: Context) {
            send(context, ACTION_CANCEL_RECORD)
        }

        private fun send(context: Context, action: Int) {
            val intent = Intent(context, RecordService::class.java)
            intent.putExtra(ACTION_NAME, action)
            context.startService(intent)
        }
    }
}
