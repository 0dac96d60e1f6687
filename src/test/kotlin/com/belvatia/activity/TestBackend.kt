package com.belvatia.activity

import backend.Backend
import android.provider.Settings
import com.belvatia.activity.data.store.AppKvStore

/**
 * The backend stand-in, started once per test JVM on a free port of 127.0.0.1, and the app's own debug-host
 * setting pointed at it. ApiClient reads the setting when it is first built, so every test that may reach the
 * network calls [point] before the app makes its first request. The host device gets an ANDROID_ID, as a phone has.
 */
object TestBackend {
    val server: Backend by lazy { Backend().start(0) }

    val url: String get() = "http://127.0.0.1:${server.port}"

    fun point() {
        Settings.Secure.putString(AppLike.instance.contentResolver, Settings.Secure.ANDROID_ID, "5f0c2b7e9a1d4c33")
        AppKvStore.setDebugHost(url)
        AppKvStore.setDebugHostEnabled(true)
    }
}
