/*
 * Helpers for the installed app and the device: opening this package's store listing, reading
 * package info, checking whether another package is installed, and producing a device id.
 * getDeviceUuid reads a cached value from the "device_uuid" preferences. On a miss it generates
 * one from ANDROID_ID plus a Build fingerprint and stores it, so later calls return the same
 * string until app data is cleared.
 */
package com.belvatia.activity.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import com.belvatia.activity.AppLike
import com.belvatia.activity.toast
import java.util.Random
import java.util.UUID

object AppInfoUtils {

    private fun getSavedUuid(context: Context): String? {
        val sp = context.getSharedPreferences("device_uuid", Context.MODE_PRIVATE)
        return sp.getString("uuid", null)
    }


    /**
     * 前往应用市场
     */
    fun openMarket(): Boolean  {
        val uri = Uri.parse("market://details?id=${AppLike.instance.packageName}")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // NEW_TASK is needed because the start goes through the application context rather than an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // 验证是否有合适的Activity能够满足Intent
        if (intent.resolveActivity(AppLike.instance.packageManager) != null) {
            try {
                AppLike.instance.startActivity(intent)
            } catch (e: Exception) {
                AppLike.instance.toast("应用市场打开失败！")
            }
            return true
        } else {
            AppLike.instance.toast("请先安装应用市场！")
            return false
        }
    }


    /**
     * 获取应用详细信息
     */
    fun getPackageInfo(context: Context): PackageInfo? {
        // Returns null if the own package cannot be found.
        val packageManager = context.getPackageManager()

        var packageInfo: PackageInfo?
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            packageInfo = null
        }

        return packageInfo
    }

    /**
     * Produces "brand/product/device/id/incremental", which stays the same for one system build.
     */
    private fun buildFingerprint(): String {
        val fingerprint = StringBuffer()
        val SEPARATOR = "/"
        fingerprint.append(Build.BRAND).append(SEPARATOR)
        fingerprint.append(Build.PRODUCT).append(SEPARATOR)
        fingerprint.append(Build.DEVICE).append(SEPARATOR)
        fingerprint.append(Build.ID).append(SEPARATOR)
        fingerprint.append(Build.VERSION.INCREMENTAL)
        return fingerprint.toString()
    }

    fun getDeviceUuid(context: Context): String {
        var savedUuid = getSavedUuid(context)
        // A missing or empty cached value triggers generation and saving.
        if (TextUtils.isEmpty(savedUuid)) {
            savedUuid = generateDeviceUuid(context)
            saveUuid(context, savedUuid)
        }
        // savedUuid is non-null here: it was either read as non-empty or assigned from
        // generateDeviceUuid.
        return savedUuid!!
    }

    private fun saveUuid(context: Context, uuid: String) {
        val sp = context.getSharedPreferences("device_uuid", Context.MODE_PRIVATE)
        sp.edit().putString("uuid", uuid).apply()
    }

    private fun generateDeviceUuid(context: Context): String {
        var androidId = getAndroidId(context)
        if ("9774d56d682e549c" == androidId) { // fall back to a random id for this fixed ANDROID_ID value
            // For this value the id becomes three random hex ints joined together, so it differs
            // per generation and stays stable only through the saved copy.
            val random = Random()
            androidId = Integer.toHexString(random.nextInt()) + Integer.toHexString(random.nextInt()) +
                    Integer.toHexString(random.nextInt())
        }

        // Each 32-bit hashCode is sign-extended into a 64-bit half, so a hash of -1 fills that
        // half with 0xFFFFFFFFFFFFFFFF.
        return UUID(androidId.hashCode().toLong(),
                buildFingerprint().hashCode().toLong()).toString()
    }

    @SuppressLint("HardwareIds")
    private fun getAndroidId(context: Context) =
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    /**
     * 是否安装了某个app
     */
    fun isPackageInstalled(context: Context, packageName: String?) : Boolean {
        // Null or empty names return false without querying the PackageManager.
        if (packageName.isNullOrEmpty()) return false

        var packageInfo: PackageInfo? = null

        try {
            // NameNotFoundException leaves packageInfo null, which is reported as not installed.
            packageInfo = context.packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
        }

        return packageInfo != null
    }

}
