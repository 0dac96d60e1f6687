/*
 * Callback that NetworkReceiver invokes when a connectivity change leaves no available network.
 */
package com.belvatia.activity.http.network

interface NetworkListener {
    fun onNetworkLost()
}
