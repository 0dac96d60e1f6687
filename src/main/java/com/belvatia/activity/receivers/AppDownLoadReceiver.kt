/*
 * Reacts to download broadcasts. When the finished download matches the stored update task id, it
 * opens the file, clears that id and reports the stored update record id in the background. A
 * click on a download notification opens the system downloads screen instead.
 */
package com.belvatia.activity.receivers

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.http.repository.CommonRepository
import com.belvatia.activity.utils.AppUpdateUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AppDownLoadReceiver : BroadcastReceiver() {

    companion object {
        //下载完成
        private const val ACTION_DOWNLOAD = DownloadManager.ACTION_DOWNLOAD_COMPLETE
        //下载中通知被点击
        private const val ACTION_NOTIFICATION_CLICK = "android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED"
    }


    /**
     * A stored id of -1 means no record is pending, so nothing is sent. The id is reset to -1 only
     * when the call succeeds with a non-null value, so a failed report leaves it stored.
     */
    private fun postAppUpdateSuccess() {
        GlobalScope.launch {
            val taskId = AppKvStore.getUpdateInfoId()
            if (taskId == -1L) return@launch
            val resource = CommonRepository.instance.postAppUpdateRecord(taskId)
            if (resource.isSuccess()) {
                resource.value?.let {
                    //taskId 上报成功
                    AppKvStore.setUpdateInfoId(-1L)
                }
            }
        }
    }


    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null) {
            val action = intent.action
            action?.let {
                if (action == ACTION_DOWNLOAD) {
                    val downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
                    // The stored task id is set to -1 after a match, so a repeated completion
                    // broadcast for the same download no longer matches.
                    if (AppKvStore.getAppUpdateTaskId() == downId && context != null) {
                        AppUpdateUtils.openDownloadedFile(context, downId)
                        AppKvStore.setAppUpdateTaskId(-1L)
                        // 记录更新成功
                        postAppUpdateSuccess()
                    }
                } else if (action == ACTION_NOTIFICATION_CLICK) {
                    val viewDownloadIntent = Intent(DownloadManager.ACTION_VIEW_DOWNLOADS)
                    // A receiver's context is not an activity, so the screen must be launched in a
                    // new task.
                    viewDownloadIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context?.startActivity(viewDownloadIntent)
                }
            }
        }
    }
}
