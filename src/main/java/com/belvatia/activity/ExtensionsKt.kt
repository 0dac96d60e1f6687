/*
 * Provides top-level helpers for toasts, coroutine scopes bound to a LifecycleOwner, RxJava
 * scheduling and response filtering, phone-length checks, MD5 hex hashing and a random pick from
 * an int range. The network path is observeOnUI: it subscribes on the io scheduler, delivers on
 * the main thread and passes each item through filterResponse. The subscription is disposed when
 * the owner reaches ON_DESTROY. filterResponse turns unsuccessful responses into ApiException
 * errors, and for Retrofit Result items it reads the HTTP Date header to stamp server time.
 */
@file:JvmName("ExtensionsKt")

package com.belvatia.activity

import android.content.Context
import android.graphics.Color
import android.os.SystemClock
import android.text.Editable
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.coder.zzq.smartshow.toast.o
import com.belvatia.activity.data.model.BaseBean
import com.belvatia.activity.http.coroutines.CoroutinesLifecycleListener
import com.belvatia.activity.http.exception.ApiException
import com.belvatia.xxb.composition.R
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.ObservableSubscribeProxy
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Random
import java.util.TimeZone
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import retrofit2.adapter.rxjava2.Result

/**
 * ui extensions
 */
fun Context.toast(content: String) {
    val setting = o.a().apply {
        b(Color.parseColor("#BB2B333A"))
        a(R.color.white)
        a(16f)
        apply()
    }
    (setting as com.coder.zzq.smartshow.toast.i).a(content)
}

/**
 * showToast is what most callers name [toast]: context.showToast(msg), or showToast(context, msg)
 * with a context that may be null (then nothing is shown).
 */
@JvmName("showToastOn")
fun Context.showToast(content: String) = toast(content)

fun showToast(context: Context?, content: String) {
    context?.toast(content)
}

/**
 * Every read of this property creates a new Job and registers a new CoroutinesLifecycleListener
 * holding it, so each access yields a separate scope; keep the returned scope rather than reading
 * Main again for related work.
 */
val LifecycleOwner.Main: CoroutineScope
    get() = lifecycle.run {
        val job = Job()
        addObserver(CoroutinesLifecycleListener(job))
        CoroutineScope(Dispatchers.Main + job)
    }

val LifecycleOwner.safeMain: CoroutineScope
    get() = lifecycle.run {
        val job = Job()
        // With a CoroutineExceptionHandler in the context, uncaught exceptions from coroutines
        // launched directly in this scope go to handleException instead of the thread's
        // uncaught-exception handler.
        val exceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
            CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                exception.toString()
            }
        }
        addObserver(CoroutinesLifecycleListener(job))
        CoroutineScope(Dispatchers.Main + job + exceptionHandler)
    }

val LifecycleOwner.Io: CoroutineScope
    get() = lifecycle.run {
        val job = Job()
        addObserver(CoroutinesLifecycleListener(job))
        CoroutineScope(Dispatchers.IO + job)
    }

/**
 * The names callers use for the scopes above: owner.mainScope(), owner.mainScope, mainScope(owner),
 * and the same for safeMainScope; owner.ioScope().
 */
fun LifecycleOwner.mainScope(): CoroutineScope = Main

val LifecycleOwner.mainScope: CoroutineScope
    get() = Main

@JvmName("mainScopeOf")
fun mainScope(owner: LifecycleOwner): CoroutineScope = owner.Main

fun LifecycleOwner.safeMainScope(): CoroutineScope = safeMain

val LifecycleOwner.safeMainScope: CoroutineScope
    get() = safeMain

@JvmName("safeMainScopeOf")
fun safeMainScope(owner: LifecycleOwner): CoroutineScope = owner.safeMain

fun LifecycleOwner.ioScope(): CoroutineScope = Io

/**
 * No lifecycle observer is registered here, so the Job is cancelled only through the returned
 * scope itself.
 */
fun <T> T.detachedIoScope(): CoroutineScope = CoroutineScope(Dispatchers.IO + Job())

fun <T> Observable<T>.applyUISchedulers(): Observable<T> =
    this.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())

fun <T> Observable<T>.applyIOSchedulers(): Observable<T> =
    this.subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())

/**
 * Call form with the stream as argument: applyUISchedulers(o).
 */
@JvmName("applyUISchedulersOf")
fun <T> applyUISchedulers(observable: Observable<T>): Observable<T> = observable.applyUISchedulers()

fun String.phoneCheck(): Boolean = length >= 3

/**
 * filterResponse comes after observeOn, so the filter, its header parsing and any ApiException it
 * throws run on the main thread.
 */
fun <T> Observable<T>.observeOnUI(lifecycleOwner: LifecycleOwner, syncServerTime: Boolean = false): ObservableSubscribeProxy<T> {
    return this
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .filterResponse(syncServerTime)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)))
}

fun <T> Observable<T>.filterResponse(syncServerTime: Boolean = false): Observable<T> {
    // Throwing inside the filter predicate makes RxJava end the stream with that exception as
    // onError, so failures reach the subscriber's error callback rather than being dropped
    // silently.
    return compose { upstream ->
        upstream.filter { it ->
            if(it is BaseBean){
                if (it.status) {
                    true
                } else {
                    throw ApiException(it?.code ?: 10000, it?.error
                            ?: "")
                }
            }else{
                if (it is Result<*>) {
                    // A Result whose body is missing or is not a BaseBean leaves baseBean null,
                    // which skips the time sync and ends in an ApiException below.
                    val baseBean = it.response()?.body() as? BaseBean
                    if (syncServerTime && baseBean != null) {
                        // syncServerTime
                        val locale = Locale.UK
                        // The pattern matches the HTTP Date header form, read in English and GMT;
                        // a missing header passes null to parse and a malformed one fails to
                        // parse, and either exception becomes a stream error.
                        val sdf = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", locale)

                        sdf.timeZone = TimeZone.getTimeZone("GMT+0")
                        val date = it.response()?.headers()?.get("Date")
                        val parsedDate = sdf.parse(date)
                        val parsedDateTime = DateTime(parsedDate.time, DateTimeZone.forID("Asia/Shanghai"))
                        // The server clock and the device's elapsedRealtime are stored together,
                        // so the two readings are taken at the same moment.
                        AppLike.instance.serverTime = parsedDateTime.millis
                        AppLike.instance.syncElapsedTime =
                            SystemClock.elapsedRealtime()
                    }
                    if (baseBean?.status == true) {
                        //parse date
                        val locale = Locale.UK
                        val sdf = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", locale)
                        sdf.timeZone = TimeZone.getTimeZone("GMT+0")
                        val date = it.response()?.headers()?.get("Date")
                        val parsedDate = sdf.parse(date)
                        // The instant is viewed in Asia/Shanghai (UTC+8), so a header time of
                        // 17:30 GMT yields a serverTime string for the next calendar day while
                        // millis keeps the same epoch value.
                        val parsedDateTime = DateTime(parsedDate.time, DateTimeZone.forID("Asia/Shanghai"))
                        baseBean.millis = parsedDateTime.millis
                        baseBean.serverTime = parsedDateTime.toString("yyyy-MM-dd")
                        true
                    } else {
                        throw ApiException(baseBean?.code ?: 10000, baseBean?.error
                                ?: "")
                    }
                } else {
                    throw ApiException(10000)
                }
            }
        }
    }
}


/**
 * common extensions
 */
fun isNullOrEmpty(collection: Collection<*>?): Boolean {
    return collection == null || collection.isEmpty()
}

/**
 * edt extensions
 */
fun Editable.phoneCheck(strict: Boolean): Boolean {
    return if (strict) {
        // Strict mode checks only length and the first character: 11 characters starting with 1
        // pass, 10 fail, and letters are not rejected.
        length == 11 && startsWith("1")
    } else {
        length >= 3
    }
}

fun String.md5(): String = digest(this, "MD5")

/**
 * input!! throws on null; toByteArray encodes as UTF-8, and MD5 yields 16 bytes, so the result is
 * 32 hex characters.
 */
private fun digest(input: String?, type: String): String = toHex(MessageDigest.getInstance(type)
        .digest(input!!.toByteArray()))

fun toHex(bts: ByteArray): String =
        bts.fold("") { acc, byte -> acc + Integer.toHexString(byte.toInt() and 255).let { if (it.length == 1) "0$it" else it } }

fun Editable.isValidPhone(strict: Boolean): Boolean = phoneCheck(strict)

/**
 * int extensions
 */
fun ClosedRange<Int>.random(): Int {
    // Adding 1 makes the end reachable: for 3..5, to is 6, nextInt(3) gives 0..2, plus 3 gives
    // 3..5. An empty range such as 5..3 calls nextInt(-1), which throws IllegalArgumentException.
    val to = endInclusive + 1
    return Random().nextInt(to - start) + start
}

fun randomInt(range: ClosedRange<Int>): Int = range.random()
