/*
 * Builds the shared HTTP stack once per process: one OkHttpClient with header, auth, optional
 * host-rewrite and timeout interceptors, wrapped by two Retrofit instances on the same base URL.
 * The init block picks the base URL from AppKvStore's debug-host setting first, because the auth
 * and header interceptors both take that URL's host as an exclusion. createService hands out
 * interfaces from the RxJava2-capable Retrofit, and createSimpleService uses the one without a
 * call adapter.
 */
package com.belvatia.activity.net

import android.net.Uri
import com.belvatia.activity.AppLike
import com.belvatia.activity.analytics.AnalyticsHelper
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.gson.converter.GsonConverterFactory
import com.belvatia.activity.interceptor.AuthInterceptor
import com.belvatia.activity.interceptor.HeaderInterceptor
import com.belvatia.activity.interceptor.HostRewriteInterceptor
import com.belvatia.activity.interceptor.TimeoutInterceptor
import com.belvatia.activity.utils.NetworkUtils
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class ApiClient private constructor() {

    companion object {
        /**
         * Volatile plus the synchronized re-check in getInstance mean that only one ApiClient is
         * built even when several threads race, and that every thread sees the fully constructed
         * object.
         */
        @Volatile
        private var instance: ApiClient? = null

        @Volatile
        var enabled: Boolean = false

        fun getInstance(): ApiClient {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = ApiClient()
                    }
                }
            }
            return instance!!
        }
    }

    private var okHttpClient: OkHttpClient? = null
    private var retrofit: Retrofit? = null
    private var simpleRetrofit: Retrofit? = null

    /**
     * Applied to connect, read and write alike, so each phase of a call may wait up to 20 seconds.
     */
    private val timeoutSeconds = 20L


    init {
        // The debug host saved on the debug page (AppKvStore) replaces the app's own host while it
        // is enabled. It is read once, when the singleton is built, so a change applies after a
        // restart.
        val debugHostEnabled = AppKvStore.isDebugHostEnabled()
        val baseUrl = if (debugHostEnabled) AppKvStore.getDebugHost() else "https://app.example"
        // Excludes the base URL's own host and the pay/sign_rsa2.json path from the auth
        // interceptor; the host comes from Uri.parse, so the URL needs a scheme for the host to be
        // found.
        val authInterceptor = AuthInterceptor.Builder()
            .addExcludedHost(Uri.parse(baseUrl).host)
            .addExcludedPath("pay/sign_rsa2.json")
            .build()
        // Every header value is computed once here, so the network type reflects the connection at
        // construction time, and the aaid is sent empty when AnalyticsHelper returns null.
        val headerInterceptor = HeaderInterceptor.Builder()
            .excludedHost(Uri.parse(baseUrl).host)
            .header("xxb-client-type", "Android")
            .header(
                "xxb-phone-model",
                AppLike.instance.deviceModel?.headerEncode() ?: "unknown"
            ).header(
                "xxb-network-type", if (NetworkUtils.isWifi(AppLike.instance)) {
                    "wifi"
                } else {
                    "cellular"
                }
            ).header(
                "xxb-app-version", AppLike.instance.versionName
            ).header(
                "xxb-speed-mode", AppLike.instance.unicornKeySuffix
            ).header(
                "xxb-aaid", AnalyticsHelper.getAaid().orEmpty()
            ).build()
        // Interceptors run in the order they are added: header, auth, host rewrite (left out with a debug
        // host), then timeout.
        okHttpClient = OkHttpClient.Builder()
            .addInterceptor(headerInterceptor)
            .addInterceptor(authInterceptor)
            .apply {
                // The mirror host stands in for the app's own host only, never for a debug host.
                if (!debugHostEnabled) addInterceptor(HostRewriteInterceptor())
            }
            .addInterceptor(TimeoutInterceptor())
            .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .pingInterval(15, TimeUnit.SECONDS)
            .build()
        retrofit = Retrofit.Builder()
            .client(okHttpClient!!)
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
        // Same client and base URL but no call adapter, so services built from it are limited to
        // the return types Retrofit supports by default, such as Call.
        simpleRetrofit = Retrofit.Builder()
            .client(okHttpClient!!)
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * Declared as a member extension, so it can only be called inside ApiClient or in a scope with
     * an ApiClient receiver.
     */
    fun String.headerEncode(): String {
        return encodeHeaderValue(this)
    }

    // 头部值含控制字符或非 ASCII 字符时整体做 URL 编码
    private fun encodeHeaderValue(value: String?): String {
        // A null input becomes the literal text null rather than an empty header value.
        if (value == null) return "null"
        val withoutNewlines = value.replace("\n", "")
        // Only newlines are stripped; any other character outside printable ASCII, such as a tab,
        // makes the whole string URL-encoded in UTF-8, so A\tB becomes A%09B and any spaces turn
        // into +.
        for (c in withoutNewlines) {
            if (c in '\u0020'..'\u007E') {
                continue
            }

            return URLEncoder.encode(withoutNewlines, "UTF-8")
        }
        return withoutNewlines
    }

    /**
     * 创建 API 的具体实现
     * @param c Class<T>
     * @return T
     */
    fun <T : Any> createService(c: Class<T>?): T {
        // A null class fails fast with a RuntimeException instead of reaching Retrofit.
        if (c == null) {
            throw RuntimeException("Api service is null!")
        }
        return retrofit!!.create(c)
    }

    /**
     * create simple retrofit
     * @param c Class<T>
     * @return T
     */
    fun <T : Any> createSimpleService(c: Class<T>?): T {
        if (c == null) {
            throw RuntimeException("Api service is null!")
        }
        return simpleRetrofit!!.create(c)
    }
}
