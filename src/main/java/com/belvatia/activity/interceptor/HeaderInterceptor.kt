/*
 * Adds a fixed set of headers to each request. A non-empty host list limits this to hosts that
 * contain one of its entries. Headers and hosts are set up through Builder before use.
 */
package com.belvatia.activity.interceptor

import com.belvatia.activity.isNullOrEmpty
import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor : Interceptor {

    /**
     * Adding a key a second time replaces its earlier value.
     */
    private val headers = HashMap<String, String>()

    private val excludedHosts = ArrayList<String>()

    fun addHeader(key: String, value: String) {
        headers[key] = value
    }

    fun addExcludedHost(host: String) {
        excludedHosts.add(host)
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // When hosts are listed, headers are only added for a host containing one of them
        if (!excludedHosts.isNullOrEmpty()) {
            if (excludedHosts.none { request.url().host().contains(it) }) {
                return chain.proceed(request)
            }
        }
        val newRequest = request.newBuilder().run {
            for ((key, value) in headers) {
                // Entries with an empty key or value are skipped instead of sent.
                if (key.isNotEmpty() && value.isNotEmpty()) {
                    // addHeader appends, so a header the request already has keeps its value and
                    // gains a second one.
                    addHeader(key, value)
                }
            }
            build()
        }
        return chain.proceed(newRequest)
    }

    class Builder {

        private val interceptor = HeaderInterceptor()

        fun header(key: String, value: String) = apply {
            interceptor.addHeader(key, value)
        }

        fun excludedHost(host: String?) = apply {
            if (!host.isNullOrEmpty()) interceptor.addExcludedHost(host)
        }

        /**
         * Returns the same instance each call, so later header or host calls on the builder also
         * change an interceptor already built.
         */
        fun build() = interceptor
    }

}
