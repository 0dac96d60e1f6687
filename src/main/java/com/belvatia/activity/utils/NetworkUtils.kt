package com.belvatia.activity.utils

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager

class NetworkUtils {

    companion object {

        fun isNetworkAvailable(context: Context): Boolean {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            // A missing ConnectivityManager or no active network counts as offline.
            val network = manager?.activeNetworkInfo ?: return false
            return network.isAvailable && network.isConnected
        }

        fun getOperatorName(context: Context): String {
            val systemService = context.getSystemService(Context.TELEPHONY_SERVICE)
            val telephonyManager = systemService as? TelephonyManager
            return if (telephonyManager != null) {
                // A missing telephony service or a null operator name gives an empty string.
                telephonyManager.networkOperatorName ?: ""
            } else ""
        }

        fun isWifi(context: Context): Boolean {
            return isNetworkTypeConnected(context, ConnectivityManager.TYPE_WIFI)
        }

        /**
         * Only the active network is compared, so a connected Wi-Fi that is not the active network
         * gives false. networkType is a ConnectivityManager TYPE_ constant.
         */
        fun isNetworkTypeConnected(context: Context, networkType: Int): Boolean {
            if (!isNetworkAvailable(context)) {
                return false
            }
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val info = manager?.activeNetworkInfo
            return info != null && info.isConnected && info.isAvailable && info.type == networkType
        }
    }
}
