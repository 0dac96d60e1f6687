/*
 * Reacts to connectivity-change broadcasts by checking whether a network is available, and tells
 * its listener only when none is.
 */
package com.belvatia.activity.http.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.belvatia.activity.utils.NetworkUtils

/**
 * 网络连接监听
 */
class NetworkReceiver: BroadcastReceiver(){

    /**
     * Must be assigned before a loss is reported, because reading it unset throws.
     */
    lateinit var listener: NetworkListener

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == ConnectivityManager.CONNECTIVITY_ACTION && context != null) {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                listener.onNetworkLost()
            }
        }
    }

}
