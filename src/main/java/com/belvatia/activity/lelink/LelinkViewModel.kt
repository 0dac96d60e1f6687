/*
 * Drives the casting flow for the panel. initialize binds the SDK through LelinkManager and posts
 * the outcome to connected, and startBrowse turns search callbacks into browseState updates.
 * connectDevice connects to the chosen device and posts either the connected service to
 * serviceInfo or a readable message to errorMessage. Every update uses postValue, so SDK callbacks
 * may run on any thread while observers receive the values on the main thread. The intended order
 * is initialize, then startBrowse once connected is true, then connectDevice.
 */
package com.belvatia.activity.lelink

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.belvatia.activity.analytics2.SensorsTracker
import com.belvatia.activity.showToast
import com.hpplay.sdk.source.api.IConnectListener
import com.hpplay.sdk.source.browse.api.IBrowseListener
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo

class LelinkViewModel(private val appContext: Context) : ViewModel() {

    /**
     * Status values carried by BrowseState and matched by the panel's when block.
     */
    companion object {
        const val SEARCH_STATE_START = 0
        const val SEARCH_STATE_SEARCHING = 1
        const val SEARCH_STATE_FINISHED = 2
        const val SEARCH_STATE_FAILED = 3
    }

    /**
     * devices is filled only for FINISHED and message only for FAILED; the other statuses pass
     * null for both.
     */
    class BrowseState(val status: Int, val devices: List<LelinkServiceInfo>?, val message: String?)

    val browseState = MutableLiveData<BrowseState>()
    val serviceInfo = MutableLiveData<LelinkServiceInfo>()
    val errorMessage = MutableLiveData<String>()
    val connected = MutableLiveData<Boolean>()

    fun initialize() {
        /**
         * On failure a toast is shown before false is posted; clearBindListener runs after either
         * outcome.
         */
        LelinkManager.instance.bindSdk(appContext) { isConnected ->
            if (isConnected) {
                connected.postValue(true)
            } else {
                appContext.showToast("投屏服务初始化失败，请退出视频重试")
                connected.postValue(false)
            }
            LelinkManager.instance.clearBindListener()
        }
    }

    fun startBrowse() {
        // START and SEARCHING are both posted before browsing; the panel maps them to the
        // searching layout and the searching-devices view.
        browseState.postValue(BrowseState(SEARCH_STATE_START, null, null))
        browseState.postValue(BrowseState(SEARCH_STATE_SEARCHING, null, null))
        LelinkManager.instance.startBrowse(object : IBrowseListener {
            override fun onBrowse(state: Int, devices: MutableList<LelinkServiceInfo>?) {
                // SDK state 1 becomes FINISHED with the list and 2 becomes START. Any other state
                // is a failure: -1 and 3 each have their own text, the rest use the fallback, and
                // browsing is stopped.
                when (state) {
                    1 -> {
                        browseState.postValue(BrowseState(SEARCH_STATE_FINISHED, devices, null))
                    }
                    2 -> {
                        browseState.postValue(BrowseState(SEARCH_STATE_START, null, null))
                    }
                    else -> {
                        val msg = when (state) {
                            -1 -> "请检查网络设置"
                            3 -> "搜索超时，请检查网络环境"
                            else -> "未知错误"
                        }
                        browseState.postValue(BrowseState(SEARCH_STATE_FAILED, null, msg))
                        stopBrowse()
                    }
                }
            }
        })
    }

    fun stopBrowse() {
        LelinkManager.instance.stopBrowse()
    }

    fun connectDevice(device: LelinkDevice) {
        // Clears the player listener before connecting.
        LelinkManager.instance.setPlayerListener(null)
        LelinkManager.instance.connect(device.device, object : IConnectListener {
            override fun onConnect(service: LelinkServiceInfo?, state: Int) {
                // A null service is ignored. State 1 starts mirroring and posts nothing; any other
                // state is tracked and posted to serviceInfo, which closes the panel.
                service?.let {
                    if (state == 1) {
                        LelinkManager.instance.startMirror(it)
                    } else {
                        SensorsTracker.track("a_event_lelink_tv_connected")
                        serviceInfo.postValue(it)
                    }
                }
            }

            override fun onDisconnect(service: LelinkServiceInfo?, what: Int, extra: Int) {
                // what picks the group and extra picks the text. For example, 212010 with 212018
                // posts the offline text and with any other extra posts the generic failure; codes
                // outside these three groups post nothing.
                when (what) {
                    212000 -> {
                        val msg = when (extra) {
                            212013 -> "连接被拒绝，请关闭防骚扰"
                            212014 -> "连接超时，未选择允许或者拒绝"
                            212015 -> "连接被拒绝，请将设备从电视的黑名单中移除"
                            else -> {
                                "连接已断开"
                            }
                        }
                        errorMessage.postValue(msg)
                    }
                    212010 -> {
                        val msg = when (extra) {
                            212011 -> {
                                "设备网络不通，请检查网络"
                            }
                            212018 -> "电视机不在线"
                            else -> "连接失败，未知错误"
                        }
                        errorMessage.postValue(msg)
                    }
                    212012 -> {
                        errorMessage.postValue("请在电视中允许本次投屏")
                    }
                }
            }
        })
    }
}
