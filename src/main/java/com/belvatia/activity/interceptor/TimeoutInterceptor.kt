/*
 * Lets one call override OkHttp's connect, read and write timeouts through a request header that
 * gives whole seconds. Without the header, the client's defaults apply. The header itself is still
 * sent on to the server.
 */
package com.belvatia.activity.interceptor

import okhttp3.Interceptor
import okhttp3.Response
import java.util.concurrent.TimeUnit

class TimeoutInterceptor : Interceptor {

    companion object {
        const val NAME_TIMEOUT = "xxb-custom-timeout"
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val timeoutHeader = request.header(NAME_TIMEOUT)
        if (timeoutHeader.isNullOrEmpty()) {
            return chain.proceed(request)
        }
        // toInt throws NumberFormatException for a value that is not an integer, such as 2.5. A
        // value of 30 gives 30-second limits on all three.
        val timeout = timeoutHeader.toInt()
        return chain.withConnectTimeout(timeout, TimeUnit.SECONDS)
                .withReadTimeout(timeout, TimeUnit.SECONDS)
                .withWriteTimeout(timeout, TimeUnit.SECONDS).proceed(request)
    }

}
