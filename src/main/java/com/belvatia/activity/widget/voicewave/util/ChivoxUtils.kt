/*
 * Creates the Chivox speech-evaluation engine on a background coroutine. initChivox copies the
 * provision file from the app assets into a storage directory and builds the engine's JSON config
 * around that path. It then stores the value returned by AIEngine.aiengine_new in engineState.
 * copyAsset, getStorageDir and copyStream serve only that copy step.
 */
package com.belvatia.activity.widget.voicewave.util

import android.content.Context
import android.os.Environment
import com.chivox.AIEngine
import com.belvatia.activity.AppLike
import com.belvatia.activity.utils.FileStorageHelper
import com.belvatia.activity.utils.Logger
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

object ChivoxUtils {

    /**
     * 0 until the engine has been created; Volatile so the coroutine's write is seen by other
     * threads.
     */
    @Volatile
    var engineState: Int = 0

    fun initChivox() {
        GlobalScope.async {
            // Checked inside the coroutine, so once engineState is nonzero, further calls do
            // nothing.
            if (engineState == 0) {
                val provPath = copyAsset("aiengine.provision")
                Logger.logDebug("provisionPath:$provPath")
                // Target for profiling output under the app directory; the config below keeps
                // profiling disabled.
                val path = FileStorageHelper.appDirectory + "chivox"
                val cfg =
                    """{ "prof":{"enable":0, "output":"$path/log.log"}, "appKey": "%s", "secretKey": "%s", "provision": "%s", "cloud": {"server": "wss://cloud.chivox.com:443"}}"""
                val cfgReplace = String.format(
                    cfg,
                    "YOUR_CHIVOX_APP_KEY",
                    "YOUR_CHIVOX_SECRET_KEY",
                    provPath
                )
                // keys are masked in the log output
                Logger.logDebug("cfg: " + String.format(cfg, "***", "***", provPath))
                // The return value of aiengine_new is narrowed with toInt before it is stored.
                engineState = AIEngine.aiengine_new(cfgReplace, AppLike.instance).toInt()
                Logger.logDebug("aiengine: $engineState")
            }
        }
    }

    private fun copyAsset(fileName: String): String? {
        try {
            val inputStream = AppLike.instance.assets.open(fileName)
            val outFile = File(getStorageDir(AppLike.instance), fileName)
            // copyStream logs failures instead of throwing, so the path is returned whenever the
            // asset opened; a missing asset makes this return null.
            copyStream(inputStream, outFile)
            return outFile.absolutePath
        } catch (e: Exception) {
            return null
        }
    }

    private fun getStorageDir(context: Context): File? {
        val dir = if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            File(Environment.getExternalStorageDirectory(), "Android/data/${context.applicationInfo.packageName}/files").apply {
                if (!exists()) {
                    mkdirs()
                }
            }
        } else {
            null
        }
        // Falls back to internal filesDir when external storage is not mounted or the folder could
        // not be created.
        return if (dir?.exists() == true) dir else context.filesDir
    }

    private fun copyStream(inputStream: InputStream, outputFile: File) {
        var out: OutputStream? = null
        try {
            out = FileOutputStream(outputFile)
            var read: Int
            // Copies in 1 KB chunks until read returns -1 at end of stream.
            val buffer = ByteArray(1024)
            read = inputStream.read(buffer)
            while (read != -1) {
                out.write(buffer, 0, read)
                read = inputStream.read(buffer)
            }
            out.flush()
        } catch (e: FileNotFoundException) {
            Logger.logError("FileNotFoundException occurred")
        } catch (e: IOException) {
            Logger.logError("IOException occurred.")
        } catch (e: Exception) {
            Logger.logError("Exception occurred.")
        } finally {
            // Both streams are closed only when the output opened; an IOException on close is
            // rethrown as RuntimeException.
            out?.let {
                try {
                    it.close()
                    inputStream.close()
                } catch (e: IOException) {
                    throw RuntimeException("IOException occurred. ", e)
                }
            }
        }
    }

}
