/*
 * Downloads an image into the app's image directory after asking for storage permission, then
 * makes the saved file visible to the device's media index. downImageAndSave drives the flow: it
 * requests permission, starts a download through XXBDownloader, and on completion calls
 * notifyMediaScanner and shows a toast. notifyMediaScanner picks a scan mechanism by platform
 * level.
 */
package com.belvatia.activity.utils

import android.Manifest
import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import com.belvatia.activity.downloader.AbstractDownloadListener
import com.belvatia.activity.downloader.XXBDownloader
import com.belvatia.activity.extensions.requestPermissionsInActivity
import com.belvatia.activity.ui.base.BaseActivity
import java.io.File

class AlbumUtils {

    fun notifyMediaScanner(context: Context, file: File) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On API 19 and later, scanFile indexes the single path, and its callback rebroadcasts
            // the resulting uri as a scan request.
            MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), null) { _, uri ->
                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                intent.data = uri
                context.sendBroadcast(intent)
            }
        } else {
            // Older releases get a media-mounted broadcast for the file's uri instead.
            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(file)))
        }
    }

    fun downImageAndSave(activity: BaseActivity, imageUrl: String) {
        activity.requestPermissionsInActivity(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                "学宝\"保存图片\"功能需要申请设备的\"存储\"权限，以保存您需要的图片到设备。", null, {
            // The current time in milliseconds goes into the name, so successive saves get
            // distinct files.
            XXBDownloader.get().download(imageUrl, File(FileStorageHelper.imageDirectory), "xxb_${System.currentTimeMillis()}.png",
                    object : AbstractDownloadListener() {
                        override fun onCompleted(path: String?) {
                            // A null path skips both the scan and the toast.
                            path?.let {
                                notifyMediaScanner(activity, File(it))
                                activity.toast("图片已保存")
                            }
                        }

                        override fun onError() {

                        }

                        override fun onStart() {

                        }

                        override fun onCanceled() {

                        }

                        override fun onProgress(progress: Float) {

                        }

                    })
        }, {
            activity.toast("未获取写入权限")
        })
    }
}
