/*
 * Reads the connectivity and telephony system services to report whether the device is online, the
 * carrier name, the mobile network generation and whether Wi-Fi is in use. Each method takes a
 * Context and queries the active network again on every call, so nothing is cached. When a system
 * service cannot be obtained, the methods report offline, "None" or an empty string instead of
 * failing.
 */
package com.belvatia.activity.utils

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager

class NetworkUtils {

    companion object {

        fun isNetworkAvailable(context: Context): Boolean {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            // No active network counts as unavailable, and a network must be both available and
            // connected to count.
            val network = manager?.activeNetworkInfo ?: return false
            return network.isAvailable && network.isConnected
        }

        fun getOperatorName(context: Context): String {
            val systemService = context.getSystemService(Context.TELEPHONY_SERVICE)
            val telephonyManager = systemService as? TelephonyManager
            return if (telephonyManager != null) {
                // An empty string is returned both when the telephony service is missing and when
                // the operator name is null.
                telephonyManager.networkOperatorName ?: ""
            } else ""
        }

        /**
         * The generation of the active mobile network ("2G" to "5G"), the type name of another
         * active network, "None" when offline and "Unknown" for an unrecognised mobile subtype.
         */
        fun getNetworkType(context: Context): String {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val info = manager?.activeNetworkInfo
            if (info == null || !info.isConnected) return "None"
            // A non-mobile connection, such as Wi-Fi, returns its own type name and skips the
            // generation mapping below.
            if (info.type != ConnectivityManager.TYPE_MOBILE) return info.typeName ?: "Unknown"
            // The subtype picks the generation, for example HSPA gives "3G" and LTE gives "4G"; a
            // subtype missing from every group gives "Unknown".
            return when (info.subtype) {
                TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE,
                TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT,
                TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM -> "2G"
                TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0,
                TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_HSDPA,
                TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
                TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD,
                TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_TD_SCDMA -> "3G"
                TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN -> "4G"
                TelephonyManager.NETWORK_TYPE_NR -> "5G"
                else -> "Unknown"
            }
        }

        fun isWifi(context: Context): Boolean {
            return isNetworkTypeConnected(context, ConnectivityManager.TYPE_WIFI)
        }

        fun isNetworkTypeConnected(context: Context, networkType: Int): Boolean {
            // Availability is checked first; the active network is then read again and must be
            // connected, available and of the requested type.
            if (!isNetworkAvailable(context)) {
                return false
            }
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val info = manager?.activeNetworkInfo
            return info != null && info.isConnected && info.isAvailable && info.type == networkType
        }
    }
}
