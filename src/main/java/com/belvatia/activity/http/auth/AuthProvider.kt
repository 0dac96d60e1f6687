/*
 * Supplies authentication values for HTTP requests through one shared default provider, which
 * takes a token pair from TokenGenerator and the user and device values from AppLike.
 */
package com.belvatia.activity.http.auth

import com.belvatia.activity.AppLike

interface AuthProvider {
    fun getTokenPair(): TokenGenerator.TokenPair
    fun getUserId(): String
    fun getUserToken(): String
    fun getDeviceId(): String
    companion object {
        private val provider = object : AuthProvider{
            // Each call generates a new pair stamped with the current time.
            override fun getTokenPair(): TokenGenerator.TokenPair = TokenGenerator.instance.generateToken()

            override fun getUserId(): String = AppLike.instance.userId.orEmpty()

            override fun getUserToken(): String = AppLike.instance.loginToken.orEmpty()

            override fun getDeviceId(): String = AppLike.instance.signature.orEmpty()
        }
        fun getProvider() = provider
    }
}
