/*
 * Runs a Runnable that reposts itself on a main-looper Handler. start() posts it once, and each
 * run calls the listener and schedules the next. stop() clears running and removes any pending
 * post.
 */
package com.belvatia.exomedia.util

import android.os.Handler
import android.os.Looper

/**
 * Calls its listener on the main thread every intervalMs while started, for progress updates.
 */
class CompletionNotifier(private val intervalMs: Long = DEFAULT_INTERVAL_MS) {

    interface Listener {
        fun onTick()
    }

    private val handler = Handler(Looper.getMainLooper())
    private var listener: Listener? = null
    private var running = false

    private val tick = object : Runnable {
        override fun run() {
            if (!running) return
            listener?.onTick()
            handler.postDelayed(this, intervalMs)
        }
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun start() {
        // A second post would start a second chain of ticks; this guard keeps it to one.
        if (running) return
        running = true
        handler.post(tick)
    }

    fun stop() {
        running = false
        handler.removeCallbacks(tick)
    }

    companion object {
        const val DEFAULT_INTERVAL_MS = 50L
    }
}
