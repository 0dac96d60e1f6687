/*
 * Sends video playback analytics through SensorsTracker and rewrites video addresses to a backup
 * host. reportException starts a new session id from the current time, and stop, replace-host and
 * complete events are tagged with that id. The count of replaceUrlHosts calls decides how
 * reportException classifies an error and what it returns.
 */
package com.belvatia.activity.ui.video.c

import android.net.Uri
import com.belvatia.activity.analytics2.SensorsTracker
import com.belvatia.activity.data.store.AppKvStore
import org.json.JSONObject

class VideoEventLogger {

    private var replaceCount = 0

    /**
     * -1 means no exception has been reported yet, which is the case where reportStop returns
     * false.
     */
    private var sessionId = -1L

    fun reportException(e: Exception): Boolean {
        // The first error, with replaceCount at 0, is sent as a valid event and returns true;
        // after one replaceUrlHosts call the count is 1, so every later error is sent as invalid
        // and returns false.
        return if (replaceCount < 1) {
            val json = JSONObject()
            sessionId = System.currentTimeMillis()
            json.put("exception", e.javaClass.simpleName)
            json.put("cause", e.localizedMessage)
            json.put("session", sessionId)
            SensorsTracker.track("video_exception_valid_event", json)
            true
        } else {
            val json = JSONObject()
            sessionId = System.currentTimeMillis()
            json.put("exception", e.javaClass.simpleName)
            json.put("cause", e.localizedMessage)
            json.put("session", sessionId)
            SensorsTracker.track("video_exception_invalid_event", json)
            false
        }
    }

    fun reportStop(): Boolean {
        val json = JSONObject()
        json.put("session", sessionId)
        SensorsTracker.track("video_stop_event", json)
        return sessionId != -1L
    }

    fun replaceUrlHosts(url: VideoUrl): VideoUrl {
        replaceCount++
        val json = JSONObject()
        json.put("session", sessionId)
        json.put("old_high_url", url.high)
        json.put("old_low_url", url.low)
        SensorsTracker.track("video_replace_host_event", json)
        // Only the two addresses change; the position is passed through as it was.
        return VideoUrl(url.high.replaceHost(), url.low.replaceHost(), url.currentPosition)
    }

    fun reportComplete() {
        val json = JSONObject()
        json.put("session", sessionId)
        SensorsTracker.track("video_complete_event", json)
    }

    /**
     * A URL without a parsable host is returned unchanged. Otherwise every occurrence of the host
     * text is replaced. While the debug host is on (as ApiClient's host fail-over), the address
     * stays as it is.
     */
    private fun String.replaceHost(): String {
        var url = this
        val uri = Uri.parse(this)
        val host = uri.host
        if (host != null && !AppKvStore.isDebugHostEnabled()) {
            return replace(host, "video-backup.example")
        }
        return url
    }

    companion object {

    }
}
