package com.belvatia.activity

import backend.Backend
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import com.belvatia.activity.data.store.AppKvStore
import com.liulishuo.okdownload.OkDownloadProvider
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The backend stand-in, started once per test JVM on a free port of 127.0.0.1, and the app's own debug-host
 * setting pointed at it. ApiClient reads the setting when it is first built, so every test that may reach the
 * network calls [point] before the app makes its first request. The host device gets an ANDROID_ID, as a phone has,
 * and the content provider that okdownload declares (Robolectric creates none on its own).
 */
object TestBackend {
    val server: Backend by lazy { Backend().start(0) }

    val url: String get() = "http://127.0.0.1:${server.port}"

    fun point() {
        Robolectric.setupContentProvider(OkDownloadProvider::class.java, "com.belvatia.activity.com.liulishuo.okdownload")
        Settings.Secure.putString(AppLike.instance.contentResolver, Settings.Secure.ANDROID_ID, "5f0c2b7e9a1d4c33")
        AppKvStore.setDebugHost(url)
        AppKvStore.setDebugHostEnabled(true)
    }
}

/** Lets the app's main looper run for [ms] of its clock, giving its worker threads real time alongside. */
fun idle(ms: Long) {
    repeat((ms / 100).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(20)
    }
}

/** The next activity [from] starts, waiting up to ten seconds of real time for it. */
fun nextStarted(from: Activity): Intent {
    repeat(50) {
        shadowOf(from).nextStartedActivity?.let { return it }
        idle(200)
    }
    error("${from.javaClass.simpleName} started nothing")
}
