/*
 * Sends a SplashAdInfo to the success callback when its available flag is set, and otherwise to
 * the error callback.
 */
package com.belvatia.activity.http.repository

import io.reactivex.functions.Consumer

class SplashAdConsumer(
    private val success: (path: String, url: String, contentID: String?, contentDetailId: String?, params: String?) -> Unit,
    private val error: () -> Unit
) : Consumer<LaunchRepository.SplashAdInfo> {
    override fun accept(t: LaunchRepository.SplashAdInfo) {
        // available is true only when SplashAdMapper found the splash image file on disk.
        if (t.available) {
            success(t.path, t.url, t.contentID, t.contentDetailId, t.params)
        } else {
            error()
        }
    }
}
