/*
 * Builds request token pairs: the key is the synced current time in whole seconds, and the token
 * is md5() of the app key concatenated with that key.
 */
package com.belvatia.activity.http.auth

import com.belvatia.activity.md5
import com.belvatia.activity.utils.AppKeys
import com.belvatia.activity.utils.SyncTimeHelper

class TokenGenerator private constructor(){
    private val appKey = AppKeys.getAppKey()
    private fun currentTimestamp() =
        (SyncTimeHelper.singleton.currentTimeMillis() / 1000).toString()
    fun generateToken(): TokenPair {
        val key = currentTimestamp()
        val token = signToken(key)
        return TokenPair(key, token)
    }
    private fun signToken(key: String) = "$appKey$key".md5()
    companion object {
        private val instanceLazy = lazy { TokenGenerator() }
        val instance
            get() = instanceLazy.value
    }
    data class TokenPair(val key: String, val token: String)
}
