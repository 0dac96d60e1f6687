/*
 * Wraps the Lelink source SDK singleton behind one lazily created instance, remembering whether
 * the SDK is bound and which device was last connected. bindSdk skips the SDK once a bind has
 * succeeded. Browse, connect and play each set their listener on the SDK before starting. release
 * stops browsing, reconnects without a listener, stops playback and unbinds.
 */
package com.belvatia.activity.lelink

import android.content.Context
import com.belvatia.activity.utils.KeyProvider
import com.hpplay.sdk.source.api.IBindSdkListener
import com.hpplay.sdk.source.api.IConnectListener
import com.hpplay.sdk.source.api.ILelinkPlayerListener
import com.hpplay.sdk.source.api.LelinkPlayerInfo
import com.hpplay.sdk.source.api.LelinkSourceSDK
import com.hpplay.sdk.source.browse.api.IBrowseListener
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo

class LelinkManager private constructor() {

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so concurrent first accesses share one instance.
         */
        val instance: LelinkManager by lazy { LelinkManager() }
    }

    /**
     * Set only from the bind callback's result and cleared by unbindSdk.
     */
    private var bound = false
    /**
     * Recorded by connect and not cleared in this class, so release reconnects to the last device
     * passed to connect.
     */
    private var connectedDevice: LelinkServiceInfo? = null

    fun unbindSdk() {
        bound = false
        LelinkSourceSDK.getInstance().unBindSdk()
    }

    fun stopBrowse() {
        LelinkSourceSDK.getInstance().stopBrowse()
        LelinkSourceSDK.getInstance().setBrowseResultListener(null)
    }

    fun clearPlayback() {
        LelinkSourceSDK.getInstance().setPlayListener(null)
        LelinkSourceSDK.getInstance().stopPlay()
    }

    fun stopPlay() {
        LelinkSourceSDK.getInstance().stopPlay()
    }

    fun clearBindListener() {
        LelinkSourceSDK.getInstance().setBindSdkListener(null)
    }

    fun bindSdk(context: Context, result: (Boolean) -> Unit) {
        // A failed bind leaves bound false, so the next call tries again.
        if (bound) {
            result.invoke(true)
            return
        }
        // The application context is passed rather than the caller's, so the SDK gets a context
        // not tied to the caller's lifetime.
        LelinkSourceSDK.getInstance().setBindSdkListener(object : IBindSdkListener {
            override fun onBindCallback(success: Boolean) {
                bound = success
                result.invoke(success)
            }
        }).setSdkInitInfo(context.applicationContext, KeyProvider.getLelinkAppId(), KeyProvider.getLelinkAppSecret()).bindSdk()
    }

    fun startMirror(device: LelinkServiceInfo) {
        val lelinkPlayerInfo = LelinkPlayerInfo()
        lelinkPlayerInfo.lelinkServiceInfo = device
        LelinkSourceSDK.getInstance().startMirror(lelinkPlayerInfo)
    }

    fun startBrowse(listener: IBrowseListener) {
        LelinkSourceSDK.getInstance().setBrowseResultListener(listener)
        LelinkSourceSDK.getInstance().startBrowse()
    }

    fun connect(device: LelinkServiceInfo, connectListener: IConnectListener) {
        LelinkSourceSDK.getInstance().setConnectListener(connectListener)
        LelinkSourceSDK.getInstance().connect(device)
        // Stored as soon as the connect call is issued, before its outcome reaches the listener.
        connectedDevice = device
    }

    fun reconnect(device: LelinkServiceInfo) {
        // The connect listener is cleared first, so this connect's result reaches no listener set
        // earlier by connect.
        LelinkSourceSDK.getInstance().setConnectListener(null)
        LelinkSourceSDK.getInstance().connect(device)
    }

    fun playMedia(url: String, position: Int, playListener: ILelinkPlayerListener) {
        // The listener is set before playback starts so it sees this playback's events, replacing
        // any listener set before.
        LelinkSourceSDK.getInstance().setPlayListener(playListener);
        val lelinkPlayerInfo = LelinkPlayerInfo()
        lelinkPlayerInfo.type = 102
        lelinkPlayerInfo.url = url
        lelinkPlayerInfo.setLoopMode(0)
        lelinkPlayerInfo.startPosition = position
        LelinkSourceSDK.getInstance().startPlayMedia(lelinkPlayerInfo)
    }

    /**
     * Null detaches the current play listener, as clearPlayback does.
     */
    fun setPlayerListener(listener: ILelinkPlayerListener?) {
        LelinkSourceSDK.getInstance().setPlayListener(listener)
    }

    /**
     * Steps run in this order: stop browsing, reconnect with no listener, detach the play listener
     * before stopping playback, and unbind last. Unbinding resets bound, so the next bindSdk
     * binds afresh.
     */
    fun release() {
        stopBrowse()
        // Skipped when connect was never called.
        connectedDevice?.let(this::reconnect)
        clearPlayback()
        stopPlay()
        unbindSdk()
    }
}
