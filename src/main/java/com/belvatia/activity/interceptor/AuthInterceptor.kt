/*
 * Adds auth fields to outgoing OkHttp requests: query parameters on GET, extra fields on POST form
 * and multipart bodies. Token, user and device values come from AuthProvider on each request. Host
 * and path lists, filled through Builder, decide which requests are skipped.
 */
package com.belvatia.activity.interceptor

import com.belvatia.activity.http.auth.AuthProvider
import com.belvatia.activity.isNullOrEmpty
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

class AuthInterceptor : Interceptor {

    /**
     * Both flags are private and set only here, so the token fields and user fields are always
     * attached.
     */
    private var attachUserInfo = true
    private var attachTokenInfo = true

    private val excludedHosts = ArrayList<String>()
    /**
     * A request whose encoded path contains any of these strings goes out unchanged.
     */
    private val excludedPaths = ArrayList<String>()

    private val authProvider = AuthProvider.getProvider()

    fun addExcludedHost(host: String) {
        excludedHosts.add(host)
    }

    fun addExcludedPath(excludePath: String) {
        excludedPaths.add(excludePath)
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // When hosts are listed, auth is only added for a host containing one of them
        if (!excludedHosts.isNullOrEmpty()) {
            // The match is a substring test, so the entry example.com matches api.example.com and
            // also notexample.com.
            if (excludedHosts.none { request.url().host().contains(it) }) {
                return chain.proceed(request)
            }
        }
        if (!excludedPaths.isNullOrEmpty()) {
            if (excludedPaths.any { request.url().encodedPath().contains(it) }) {
                return chain.proceed(request)
            }
        }
        // The method check ignores case. PUT, DELETE and any other method proceed without auth.
        if (request.method().equals("GET", true)) {
            return addAuthToGet(chain, request)
        } else if (request.method().equals("POST", true)) {
            return addAuthToPost(chain, request)
        }
        return chain.proceed(request)
    }

    /**
     * addQueryParameter appends, so if the URL already has a key or uid parameter, the name
     * appears twice.
     */
    private fun addAuthToGet(chain: Interceptor.Chain, request: Request): Response {
        val urlBuilder = request.url().newBuilder().run {
            scheme(request.url().scheme())
            host(request.url().host())
        }

        if (attachTokenInfo) {
            val tokenPair = authProvider.getTokenPair()
            urlBuilder.addQueryParameter("key", tokenPair.key)
                    .addQueryParameter("token", tokenPair.token)
        }

        if (attachUserInfo) {

            val uid = authProvider.getUserId()
            if (!uid.isNullOrEmpty()) {
                urlBuilder.addQueryParameter("uid", uid)
            }

            val loginToken = authProvider.getUserToken()
            if (!loginToken.isNullOrEmpty()) {
                urlBuilder.addQueryParameter("login_token", loginToken)
            }

        }

        // The device id is added whatever the two flags say, but only when it is non-empty.
        val deviceId = authProvider.getDeviceId()
        if (!deviceId.isNullOrEmpty()) {
            urlBuilder.addQueryParameter("unique_device_id", deviceId)
        }

        val newRequest = request.newBuilder().run {
            // Keeps the original method and body, so only the URL changes.
            method(request.method(), request.body())
            url(urlBuilder.build())
            build()
        }
        return chain.proceed(newRequest)
    }

    /**
     * Only FormBody and MultipartBody get fields. A JSON or other RequestBody, or a missing body,
     * proceeds untouched.
     */
    private fun addAuthToPost(chain: Interceptor.Chain, request: Request): Response {
        val requestBody = request.body()
        if (requestBody != null) {
            if (requestBody is FormBody) {
                return addAuthToForm(chain, request, requestBody)
            } else if (requestBody is MultipartBody) {
                return addAuthToMultipart(chain, request, requestBody)
            }
        }
        return chain.proceed(request)
    }

    private fun addAuthToForm(chain: Interceptor.Chain, request: Request, body: FormBody): Response {
        val builder = FormBody.Builder()
        // Copies the fields already in their encoded form, so they are not percent-encoded a
        // second time.
        for (i in 0 until body.size()) {
            builder.addEncoded(body.encodedName(i), body.encodedValue(i))
        }
        if (attachTokenInfo) {
            val tokenPair = authProvider.getTokenPair()
            // addEncoded puts the token values into the body as given, without form-encoding them.
            builder.addEncoded("key", tokenPair.key)
                    .addEncoded("token", tokenPair.token)
        }
        if (attachUserInfo) {

            val uid = authProvider.getUserId()
            if (!uid.isNullOrEmpty()) {
                builder.addEncoded("uid", uid)
            }

            val loginToken = authProvider.getUserToken()
            if (!loginToken.isNullOrEmpty()) {
                builder.addEncoded("login_token", loginToken)
            }

        }

        val deviceId = authProvider.getDeviceId()
        if (!deviceId.isNullOrEmpty()) {
            builder.addEncoded("unique_device_id", deviceId)
        }

        val formBody = builder.build()
        val newRequest = request.newBuilder().run {
            // Swaps in the rebuilt body. The original headers and URL stay as they were.
            post(formBody)
            build()
        }
        return chain.proceed(newRequest)
    }

    private fun addAuthToMultipart(chain: Interceptor.Chain, request: Request, body: MultipartBody): Response {
        val builder = MultipartBody.Builder().apply {
            // Keeps the original multipart type and copies every part in order, then the auth
            // parts are added after them.
            setType(body.type())
        }
        for (i in 0 until body.size()) {
            builder.addPart(body.part(i))
        }
        if (attachTokenInfo) {
            val tokenPair = authProvider.getTokenPair()
            builder.addFormDataPart("key", tokenPair.key)
                    .addFormDataPart("token", tokenPair.token)
        }
        if (attachUserInfo) {

            val uid = authProvider.getUserId()
            if (!uid.isNullOrEmpty()) {
                builder.addFormDataPart("uid", uid)
            }

            val loginToken = authProvider.getUserToken()
            if (!loginToken.isNullOrEmpty()) {
                builder.addFormDataPart("login_token", loginToken)
            }

        }

        val deviceId = authProvider.getDeviceId()
        if (!deviceId.isNullOrEmpty()) {
            builder.addFormDataPart("unique_device_id", deviceId)
        }

        val multipartBody = builder.build()
        val newRequest = request.newBuilder().run {
            post(multipartBody)
            build()
        }
        return chain.proceed(newRequest)
    }

    /**
     * build returns the same instance each time, so exclusions added after build also change an
     * interceptor already in use. Null or empty hosts are ignored.
     */
    class Builder {

        private val interceptor = AuthInterceptor()

        fun addExcludedHost(host: String?) = apply {
            if (!host.isNullOrEmpty()) interceptor.addExcludedHost(host)
        }

        fun addExcludedPath(excludePath: String) = apply {
            interceptor.addExcludedPath(excludePath)
        }

        fun build() = interceptor

    }

}
