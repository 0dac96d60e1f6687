/*
 * When the app package is replaced, deletes the update APK at the stored path and then clears the
 * path to an empty string, so later broadcasts find nothing to delete.
 */
package com.belvatia.activity.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.belvatia.activity.data.store.AppKvStore
import java.io.File

class AppInstallReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action ?: ""
        if (Intent.ACTION_PACKAGE_REPLACED == action) {
            val path = AppKvStore.getAppUpdateApkPath()
            if (path.isNotEmpty() && intent != null) {
                val file = File(path)
                if (file.exists()) {
                    file.delete()
                }
                AppKvStore.setAppUpdateApkPath("")
            }
        }
    }

}
