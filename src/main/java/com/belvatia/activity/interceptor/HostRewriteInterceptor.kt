/*
 * While ApiClient.enabled is true, points each request at a fixed mirror host and keeps its
 * scheme, port, path and query. Otherwise the request passes unchanged. The flag is read on every
 * request, so changing it affects later calls.
 */
package com.belvatia.activity.interceptor

import com.belvatia.activity.net.ApiClient
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class HostRewriteInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        var newRequest = chain.request()
        if (ApiClient.enabled) {
            // 域名替换
            if (newRequest.url().host() != "api-mirror.example") {
                newRequest = newRequest.newBuilder().run {
                    url(newRequest.url().newBuilder()
                            .host("api-mirror.example")
                            .build())
                    build()
                }
            }
        }
        return chain.proceed(newRequest)
    }

}
