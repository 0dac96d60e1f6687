/*
 * Draws a wave on a transparent TextureView from a background thread that redraws about every 16
 * ms. SurfaceListener relays texture lifecycle events to registered WaveCallbacks, and the view
 * registers itself. When the texture becomes available, onWaveEnd prepares a RenderThread; when it
 * is destroyed, onWaveStart stops that thread. start() marks the view started and launches the
 * thread, which on each frame locks the canvas, calls drawWave, calls drawLayers when started, and
 * posts the result.
 */
package com.belvatia.activity.widget.voicewave.wave

import android.content.Context
import android.graphics.Canvas
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.view.TextureView
import android.view.View
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

/**
 * base wave view controles event and draw
 */
abstract class BaseWaveView(context: Context, attrs: AttributeSet)
    : TextureView(context, attrs), WaveCallback {

    /**
     * When null, drawLayers falls back to drawWaveAt; otherwise each layer draws in list order.
     */
    private var layers: List<DrawCallback>? = null

    /**
     * Set only by start() and never cleared here; it gates both the restart on focus regain and
     * the drawLayers pass on every frame.
     */
    private var started = false

    /**
     * Null until the texture first appears or start() runs; after the texture is destroyed it
     * still holds the quitting thread until onWaveEnd replaces it.
     */
    private var renderThread: RenderThread? = null

    private var surfaceListener = SurfaceListener(this)

    /**
     * Each read builds a new WaveSurface, and building one while the view is alive sets
     * surfaceListener.retainSurface to true.
     */
    val surfaceHolder: WaveEvent
        get() = WaveSurface(this, surfaceListener.surface)

    val view: View
        get() = this

    init {
        isOpaque = false
        surfaceTextureListener = surfaceListener
        // The listener's surface is still null at this point, so registering delivers nothing
        // until the texture becomes available.
        surfaceListener.addCallback(this)
    }

    override fun onDetachedFromWindow() {
        surfaceListener.resume()
        super.onDetachedFromWindow()
        surfaceListener.pause()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // Restarts only after start() has been called once; if the thread is already running,
        // startRenderThread changes nothing.
        if (hasFocus && started) {
            start()
        }
    }

    /**
     * Called when the texture is destroyed; the interrupt cuts the thread's 16 ms sleep short, so
     * its loop sees isQuitting promptly and returns.
     */
    override fun onWaveStart(event: WaveEvent) {
        if (renderThread != null) {
            renderThread!!.isRunning = false
            renderThread!!.isQuitting = true
            renderThread!!.interrupt()
        }
    }

    override fun onWaveUpdate(event: WaveEvent, width: Int, height: Int) {}

    override fun onWaveEnd(event: WaveEvent, width: Int, height: Int) {
        // Called when the texture becomes available; a finished thread cannot be started again, so
        // a fresh one is built, but it only runs once start() is called.
        if (renderThread == null || renderThread!!.isQuitting) renderThread = RenderThread(this)
    }

    fun start() {
        visibility = View.VISIBLE
        started = true
        startRenderThread()
    }

    private fun startRenderThread() {
        if (renderThread == null) {
            renderThread = RenderThread(this)
        }
        // Thread.start may be called only once, so a thread past the NEW state is flagged as
        // running and never started again.
        if (renderThread != null && !renderThread!!.isRunning) {
            renderThread!!.isRunning = true
            try {
                if (renderThread!!.state == Thread.State.NEW) {
                    renderThread!!.start()
                }
            } catch (e: RuntimeException) {
                e.printStackTrace()
            }
        }
    }

    class WaveSurface(private var view: BaseWaveView?, surface: SurfaceTexture?) : WaveEvent {
        init {
            // nothing here reuses or releases the texture, so TextureView releases it when it is
            // destroyed
            view?.surfaceListener?.retainSurface = true
        }
    }

    class SurfaceListener(view: BaseWaveView) : TextureView.SurfaceTextureListener {

        /**
         * Returned from onSurfaceTextureDestroyed; true lets TextureView release the texture
         * itself. The WaveSurface built there, before the return, keeps it true.
         */
        var retainSurface = true

        var surface: SurfaceTexture? = null
            private set

        /**
         * Held weakly so the listener does not keep the view alive; once the view is collected,
         * events carry a null view.
         */
        private val viewRef: WeakReference<BaseWaveView> = WeakReference(view)

        /**
         * Used as a concurrent set: each callback maps to itself, so adding one twice keeps a
         * single entry, and the dispatch loops tolerate additions during iteration.
         */
        private val callbacks = ConcurrentHashMap<WaveCallback, Any>()

        private var width = 0

        private var height = 0

        fun pause() {

        }

        fun resume() {

        }

        override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
            this.surface = surface
            this.width = width
            this.height = height
            val event = WaveSurface(this.viewRef.get(), surface)
            for (callback in callbacks.keys) {
                callback.onWaveEnd(event, 0, 0)
            }
        }

        override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
            this.surface = surface
            this.width = width
            this.height = height
            val event = WaveSurface(this.viewRef.get(), surface)
            for (callback in callbacks.keys) {
                callback.onWaveUpdate(event, width, height)
            }
        }

        override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
            // The destroyed texture stays stored with a 0 by 0 size, so a callback added
            // afterwards still gets onWaveEnd with zero sizes.
            this.surface = surface
            this.width = 0
            this.height = 0
            val event = WaveSurface(this.viewRef.get(), surface)
            for (callback in callbacks.keys) {
                callback.onWaveStart(event)
            }
            return retainSurface
        }

        override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}

        fun addCallback(callback: WaveCallback) {
            callbacks[callback] = callback
            // A late registrant gets an immediate availability event with the stored size, unlike
            // onSurfaceTextureAvailable, which passes 0 and 0.
            if (this.surface != null) {
                callback.onWaveEnd(WaveSurface(this.viewRef.get(), this.surface), this.width, this.height)
            }
        }
    }

    class RenderThread(view: BaseWaveView) : Thread("WaveRenderThread") {

        private val waveView: BaseWaveView?
            get() = if (viewRef != null) viewRef!!.get() else null

        private var viewRef: WeakReference<BaseWaveView>? = null

        var isRunning = false

        var isQuitting = false

        init {
            viewRef = WeakReference(view)
        }

        override fun run() {
            // Start time for the elapsed value handed to drawLayers; a frame drawn 1600 ms after
            // run() began receives 1600.
            val time = System.currentTimeMillis()
            var canvas: Canvas? = null
            while (!isQuitting) {
                if (isRunning) {
                    if (waveView != null) {
                        canvas = waveView?.lockCanvas()
                        if (canvas != null) {
                            waveView?.drawWave(canvas)
                            if (waveView?.started == true) {
                                waveView?.drawLayers(canvas, System.currentTimeMillis() - time)
                            }
                            waveView?.unlockCanvasAndPost(canvas)
                        }
                    } else {
                        // Once the view is collected the thread stops drawing but keeps sleeping
                        // in 16 ms steps until isQuitting is set.
                        isRunning = false
                    }
                }
                try {
                    sleep(16)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }
    }

    interface DrawCallback {
        fun draw(canvas: Canvas, millis: Long)
    }

    protected abstract fun drawWave(canvas: Canvas)

    private fun drawLayers(canvas: Canvas, millis: Long) {
        if (layers != null) {
            for (layer in layers!!) {
                layer.draw(canvas, millis)
            }
        } else {
            drawWaveAt(canvas, millis)
        }
    }

    protected abstract fun drawWaveAt(canvas: Canvas, millis: Long)
}
