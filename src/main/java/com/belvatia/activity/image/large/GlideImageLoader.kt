/*
 * Keeps Glide targets keyed by an integer so a pending load can be cancelled by that key through
 * the app's Glide request manager.
 */
package com.belvatia.activity.image.large

import android.content.Context
import com.belvatia.activity.image.glide.AppGlideRequestManager
import com.belvatia.activity.image.glide.GlideApp
import java.util.concurrent.ConcurrentHashMap
import okhttp3.OkHttpClient

class GlideImageLoader(context: Context, cl: OkHttpClient? = null) : ImageLoader {

    private val glideRequests: AppGlideRequestManager = GlideApp.with(context)
    private val requests = ConcurrentHashMap<Int, LargeFileTarget>()

    private fun cancelRequest(key: Int) {
        // Removing before clearing means each target is cleared at most once, and an unknown key
        // does nothing.
        requests.remove(key)?.let(glideRequests::clear)
    }

    override fun cancel(key: Int) {
        cancelRequest(key)
    }

}
