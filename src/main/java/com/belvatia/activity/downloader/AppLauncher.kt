package com.belvatia.activity.downloader

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

import com.belvatia.activity.AppLike
import com.belvatia.activity.showToast

object AppLauncher {

    // Opens the app for the given id, or its market page when it cannot be launched.
    fun launchApp(context: Context, id: Int? = -1) {
        // Ids 1 to 4 map to the sibling apps. Any other id, including the default -1 and null,
        // falls back to the full app's package.
        val pkg = when (id) {
            "4".toInt() -> "com.belvatia.xxb.english"
            "3".toInt() -> "com.belvatia.xxb.literacy"
            "2".toInt() -> "com.belvatia.xxb.composition"
            "1".toInt() -> "com.belvatia.xxb.speed"
            else -> "com.belvatia.activity"
        }
        // This is null when the package is not installed or has no launcher activity. Any failure
        // inside the try falls through to the market page.
        val ai = context.packageManager.getLaunchIntentForPackage(pkg)
        try {
            val pm = context.packageManager
            if (pm?.resolveActivity(ai, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                context.startActivity(ai)
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val uri = Uri.parse("market://details?id=${pkg}")
        val marketIntent = Intent(Intent.ACTION_VIEW, uri)
        // NEW_TASK is needed because the intent is started from the application context, not from
        // an activity.
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // A store app must resolve first. Otherwise the user gets a toast asking them to install
        // one.
        if (marketIntent.resolveActivity(AppLike.instance.packageManager) != null) {
            try {
                AppLike.instance.startActivity(marketIntent)
            } catch (e: Exception) {
                AppLike.instance.showToast("应用市场打开失败！")
            }
        } else {
            AppLike.instance.showToast("请先安装应用市场！")
        }
    }
}
