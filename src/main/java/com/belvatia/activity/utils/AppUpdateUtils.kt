/*
 * Downloads an APK update through the system DownloadManager and later opens the finished download
 * for installation. downloadApp checks its inputs and requires a FragmentActivity context. It asks
 * for storage permission, removes any APK recorded by an earlier update, and enqueues a request
 * only if the network is available. enqueueDownloadRequest records the download id and target path
 * in AppKvStore. openDownloadedFile takes a download id and hands the resulting uri to the package
 * installer.
 */
package com.belvatia.activity.utils

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.fragment.app.FragmentActivity
import com.belvatia.activity.AppLike
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.extensions.requestPermissionsInActivity
import com.belvatia.activity.toast
import java.io.File

object AppUpdateUtils {

    fun downloadApp(url: String, fileName: String, context: Context) {
        if (url.isEmpty() || fileName.isEmpty()) {
            AppLike.instance.toast("信息错误...")
            return
        }
        // A context that is not a FragmentActivity returns silently, with no toast.
        val activity = context as? FragmentActivity ?: return
        activity.requestPermissionsInActivity(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                "学宝\"应用升级\"功能需要申请设备的\"存储\"权限，以下载最新版本到设备中进行升级。", null, {
            // Deletes the APK left by a previous update before a new download starts.
            val file = File(AppKvStore.getAppUpdateApkPath())
            if (file.exists()) {
                file.delete()
                AppKvStore.setAppUpdateApkPath("")
            }
            if (NetworkUtils.isNetworkAvailable(context)) {
                context.toast("app更新中...")
                enqueueDownloadRequest(url, context, fileName)
            } else {
                context.toast("网络未连接...")
            }
        }, {
            context.toast("未获取权限，下载失败...")
        })
    }

    private fun enqueueDownloadRequest(url: String, context: Context, fileName: String) {
        val request = DownloadManager.Request(Uri.parse(url)).apply {
            // The file is saved in the app's own external Downloads directory, the same path that
            // is stored after a successful enqueue.
            setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName)
            setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI)
            setMimeType("application/vnd.android.package-archive")
            setTitle("学宝")
            setDescription("更新中...")
        }
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // runCatching swallows any failure from enqueue, so the id and path are stored only when
        // enqueue returns.
        runCatching {
            val id = downloadManager.enqueue(request)
            AppKvStore.setAppUpdateTaskId(id)
            AppKvStore.setAppUpdateApkPath("${context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).absolutePath}/$fileName")
        }
    }

    fun openDownloadedFile(context: Context, downloadId: Long) {
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val install = Intent(Intent.ACTION_VIEW)
        // DownloadManager returns null for a download that did not complete successfully, and then
        // nothing is launched.
        val uri = downloadManager.getUriForDownloadedFile(downloadId)
        if (uri != null) {
            install.setDataAndType(uri, "application/vnd.android.package-archive")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android N the installer reads the content uri through this granted read
                // permission.
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            // NEW_TASK is needed because the context may not be an Activity.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The check avoids ActivityNotFoundException when no app can handle the install
            // intent.
            if (install.resolveActivity(context.packageManager) != null) {
                context.startActivity(install)
            }
        }
    }
}
