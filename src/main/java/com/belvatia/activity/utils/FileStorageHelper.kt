/*
 * Resolves storage locations: a BelvaTia folder with an images subfolder, per-app files and cache
 * directories, and a reader for text assets. The files and cache lookups follow the same path.
 * They check the media state and write permission, try a folder under Android/data, and fall back
 * to the context's internal directory.
 */
package com.belvatia.activity.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Environment
import android.util.Log
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader

object FileStorageHelper {

    /**
     * Checks WRITE_EXTERNAL_STORAGE for the caller or this app before any external folder is used.
     */
    private fun hasStoragePermission(context: Context): Boolean {
        return context
            .checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 返回app的数据存储路径
     */
    val appDirectory: String
        get() {
            val dir: File
            // When external storage is not mounted, the path is built from File("") with the same
            // BelvaTia suffix.
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                dir = File(Environment.getExternalStorageDirectory().toString() + "/BelvaTia")
                if (!dir.exists()) {
                    dir.mkdirs()
                }
            } else {
                dir = File(File("").toString() + "/BelvaTia")
                if (!dir.exists()) {
                    dir.mkdirs()
                }
            }
            // The trailing slash lets callers append names directly, as imageDirectory does with
            // images/.
            return dir.toString() + "/"
        }

    val imageDirectory: String
        get() {
            val dir = File(appDirectory + "images/")
            if (!dir.exists()) {
                dir.mkdirs()
            }
            return appDirectory + "images/"
        }

    fun getFilesDirectory(context: Context, isUseExternalStorage: Boolean): File {
        var state = ""
        // If either caught error is thrown, state never matches MEDIA_MOUNTED, so external storage
        // is skipped.
        try {
            state = Environment.getExternalStorageState()
        } catch (ignore: NullPointerException) {
        } catch (ignore: IncompatibleClassChangeError) {
        }


        // External storage is used only when the flag is set, media is mounted and permission is
        // granted. A null result falls through to context.filesDir.
        var mediaDir: File? = if (isUseExternalStorage && Environment.MEDIA_MOUNTED == state && hasStoragePermission(context)) {
            getExternalFilesDir(context)
        } else {
            null
        }
        if (mediaDir == null) {
            mediaDir = context.filesDir
        }
        if (mediaDir == null) {
            val filesDir = context.filesDir
            mediaDir = File(filesDir.path + context.packageName + "/files/")
        }
        return mediaDir
    }

    fun getCacheDirectory(context: Context, isUseExternalStorage: Boolean): File {

        var state = ""
        try {
            state = Environment.getExternalStorageState()
        } catch (ignore: NullPointerException) {
        } catch (ignore: IncompatibleClassChangeError) {
        }

        var mediaDir: File? = if (isUseExternalStorage && Environment.MEDIA_MOUNTED == state && hasStoragePermission(context)) {
            getExternalCacheDir(context)
        } else {
            null
        }
        if (mediaDir == null) {
            mediaDir = context.cacheDir
        }
        if (mediaDir == null) {
            val filesDir = context.filesDir
            mediaDir = File(filesDir.path + context.packageName + "/cache/")
        }
        return mediaDir
    }

    fun readAssetFile(context: Context, fileName: String): String? {
        var result = ""
        try {
            val am = context.resources.assets

            val inputReader = InputStreamReader(am.open(fileName))

            val br = BufferedReader(inputReader)

            // Lines are joined with no separator, because readLine drops line endings: an asset
            // holding a, a newline, then b returns ab.
            var line = br.readLine()

            while (line != null) {
                result += line
                line = br.readLine()
            }

        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure, such as a missing asset, returns null rather than the text read so far.
            return null
        }

        return result
    }

    private fun getExternalDataDir(context: Context, cacheDir: String): File? {
        // Builds <external root>/Android/data/<package>/<cacheDir>, where the files and cache
        // lookups pass their own subfolder name.
        val dirFile = File(File(File(Environment.getExternalStorageDirectory(), "Android"), "data"),
                context.packageName)
        val targetDir = File(dirFile, cacheDir)
        if (!targetDir.exists()) {
            // Null is returned only when the folder is missing and mkdirs fails. An existing
            // folder is returned unchanged.
            if (!targetDir.mkdirs()) {
                return null
            } else {
                // A newly made folder gets an empty .nomedia file, which tells the media scanner
                // to skip it. If creating that file fails, the error is logged and the folder is
                // still returned.
                val noMediaFile = File(targetDir, ".nomedia")
                try {
                    noMediaFile.createNewFile()
                } catch (e: IOException) {
                    Logger.logError("getExternalDir: " + Log.getStackTraceString(e))
                }

            }
        }
        return targetDir
    }

    private fun getExternalFilesDir(context: Context): File? {
        return getExternalDataDir(context, "files")
    }

    private fun getExternalCacheDir(context: Context): File? {
        return getExternalDataDir(context, "cache")
    }
}
