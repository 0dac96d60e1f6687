package com.belvatia.activity

import backend.Backend
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.util.Base64
import com.belvatia.activity.api.CommonApi
import com.belvatia.activity.api.LoginApi
import com.belvatia.activity.data.source.LocalDataSource
import com.belvatia.activity.net.ApiClient
import com.belvatia.activity.data.db.AccountUtils
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.rxexoaudio.RxExoAudio
import androidx.core.content.FileProvider
import com.liulishuo.okdownload.OkDownloadProvider
import java.io.File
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

    /**
     * Logs the user with [phone] in through the app's own login API and keeps the login as the app does
     * (LocalDataSource.saveLoginData), for tests of jobs that need a user; the login job has its own test.
     */
    fun signIn(phone: String) {
        val encode = { text: String -> Base64.encodeToString(text.toByteArray(), Base64.DEFAULT) }
        ApiClient.getInstance().createService(CommonApi::class.java).sendSmsCode(encode(phone), null, 0).blockingFirst()
        val login = ApiClient.getInstance().createService(LoginApi::class.java).phoneLogin("phone", "", "", "", "", null,
            encode(phone), encode(server.lastSmsCode(phone)), 0, "", "", "", "", "", "").blockingFirst()
        LocalDataSource.instance.saveLoginData(login.data!!, "phone", null, null, null)
    }

    fun point() {
        signOut()
        // The end of a test wipes the main looper's queue with any player event in flight, and an ExoPlayer that lost
        // one waits for it forever: the app's shared audio player of an earlier test is released, so each starts anew.
        RxExoAudio.singleton.release()
        Robolectric.setupContentProvider(OkDownloadProvider::class.java, "com.belvatia.xxb.composition.com.liulishuo.okdownload")
        // FileProvider keeps the folders of the first test's sandbox in a static cache: each test reads its own.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as HashMap<*, *>).clear() }
        Settings.Secure.putString(AppLike.instance.contentResolver, Settings.Secure.ANDROID_ID, "5f0c2b7e9a1d4c33")
        AppKvStore.setDebugHost(url)
        AppKvStore.setDebugHostEnabled(true)
    }
}

/**
 * The database and the app's other singletons live as long as the test JVM (one per test class): an account a
 * previous test stored is logged out, the way the app logs out, so each test starts as a guest.
 */
fun signOut() {
    if (AccountUtils.get().getAccount() == null) return
    AppLike.instance.logout()
    repeat(50) { if (AccountUtils.get().getAccount() != null) Thread.sleep(20) }
}

/** Lets the app's main looper run for [ms] of its clock, giving its worker threads real time alongside. */
fun idle(ms: Long) {
    repeat((ms / 100).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(20)
    }
}

/**
 * Runs the app until [condition] holds: up to ten seconds of its clock, then, for work on real threads that a busy
 * machine slows down, up to ten more seconds of real time.
 */
fun waitUntil(condition: () -> Boolean) {
    repeat(50) {
        if (condition()) return
        idle(200)
    }
    repeat(100) {
        if (condition()) return
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(100)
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

/**
 * The file that a content uri of the app's FileProvider names, as the app handed it to a camera or crop app (read
 * through FileProvider's own rules: Robolectric on Java 17 can't close the provider's file descriptors).
 */
fun providedFile(uri: Uri): File {
    val rules = FileProvider::class.java.getDeclaredMethod("getPathStrategy", Context::class.java, String::class.java)
        .apply { isAccessible = true }.invoke(null, AppLike.instance, uri.authority)!!
    return rules.javaClass.getDeclaredMethod("getFileForUri", Uri::class.java).apply { isAccessible = true }.invoke(rules, uri) as File
}

/** The texts of [view] and of all the views inside it. */
fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}
