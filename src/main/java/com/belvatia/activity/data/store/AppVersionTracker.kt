/*
 * Compares the version name stored in AppKvStore with the running package's and keeps the outcome
 * in memory for getUpdateStatus. checkVersionChange must run first, or the status stays at its
 * initial 2.
 */
package com.belvatia.activity.data.store

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager

object AppVersionTracker {
    private var updateStatus = 2

    /**
     * 从 PackageManager 中获取运行程序的包信息
     */
    private fun getPackageInfo(context: Context): PackageInfo? {
        var pi: PackageInfo? = null
        val pm: PackageManager = context.getPackageManager()
        try {
            pi = pm.getPackageInfo(
                context.getPackageName(), 0
            )
        } catch (e: PackageManager.NameNotFoundException) {
            // A lookup failure is printed and null is returned, which the caller turns into an
            // empty version name.
            e.printStackTrace()
        }
        return pi
    }

    /**
     * 查看 App 是否有变更
     *
     * 更新状态 0: 首次启动, 1:升级新版本, 2: 非升级新版本
     */
    fun checkVersionChange(context: Context) {
        val lastVerName = AppKvStore.getLastAppVersion(context)
        val pi = getPackageInfo(context)
        val curVerName = pi?.versionName ?: ""
        if (lastVerName.isNullOrEmpty()) {
            updateStatus = 0
            AppKvStore.setLastAppVersion(context, curVerName)
        } else if (lastVerName != curVerName) {
            updateStatus = 1
            AppKvStore.setLastAppVersion(context, curVerName)
        } else {
            updateStatus = 2
        }
    }

    fun getUpdateStatus(): Int {
        return updateStatus
    }
}
