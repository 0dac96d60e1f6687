/*
 * Web view that covers itself with a white loading overlay until the first page is mostly loaded,
 * then shows a thin top progress bar for later loads. Construction first adds the overlay and the
 * bar, then installs a chrome client. That client drives both from load progress and forwards
 * title, back-navigation and page-ready events to weakly held listeners. Scroll changes go to an
 * optional listener. After setHadAudio, pausing takes transient audio focus and resuming gives it
 * back.
 */
package com.belvatia.activity.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioManager
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.xxb.composition.R
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

import java.lang.ref.WeakReference

class ProgressWeb @JvmOverloads constructor(context: Context, set: AttributeSet? = null, i: Int = 0) : WebView(context, set, i) {

    private var loadingContainer: FrameLayout? = null

    private lateinit var progressBar: ProgressBar

    private var titleView: TextView? = null

    /**
     * True until progress first reaches 80; it never becomes true again, so the overlay fade runs
     * only once.
     */
    private var loading = true

    private var chromeClient: ProgressChromeClient? = null

    private var scrollListener: ScrollChangeListener? = null

    private var hadAudio = false

    private var audioManager: AudioManager? = null

    private var focusListener: AudioManager.OnAudioFocusChangeListener? = null

    /**
     * initViews must run first, because progressBar is lateinit and the chrome client installed by
     * initSettings touches it on every progress callback.
     */
    init {
        initViews()
        initSettings()
    }

    private fun initViews() {
        val container = FrameLayout(context)
        container.setBackgroundColor(0xFFFFFFFF.toInt())

        val loadingView = DotLoadingView(container.context)
        container.addView(loadingView, FrameLayout.LayoutParams(
            DimensionUtils.dpToPx(40f), DimensionUtils.dpToPx(10f), Gravity.CENTER))
        loadingContainer = container
        addView(container, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))

        progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
        // Full width and 4 px tall, added after the overlay so it draws above it; it stays hidden
        // until a load after the first.
        progressBar.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 4, Gravity.NO_GRAVITY)
        progressBar.progressDrawable = ContextCompat.getDrawable(context, R.drawable.bg_web_progress)
        progressBar.visibility = View.GONE
        addView(progressBar)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initSettings() {
        chromeClient = ProgressChromeClient()
        webChromeClient = chromeClient
        webViewClient = WebViewClient()
        // JavaScript, DOM storage, geolocation and script-opened windows are enabled, while every
        // load bypasses the cache.
        settings.apply {
            allowFileAccess = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
            setSupportZoom(false)
            builtInZoomControls = false
            useWideViewPort = true
            setSupportMultipleWindows(false)
            domStorageEnabled = true
            javaScriptEnabled = true
            blockNetworkImage = false
            allowFileAccess = true
            // 阻止从文件系统（urls 使用 file scheme）读取其它的本地数据
            setAllowFileAccessFromFileURLs(false)
            // 不允许 file scheme 的 url 访问任意来源
            setAllowUniversalAccessFromFileURLs(false)
            setGeolocationEnabled(true)
            javaScriptCanOpenWindowsAutomatically = true
            cacheMode = WebSettings.LOAD_NO_CACHE
            // Appends a fixed suffix to the default user agent, with no separator.
            userAgentString += "学宝Android"
            if (Build.VERSION.SDK_INT >= 21) {
                setMixedContentMode(2)
            }
        }
    }

    /**
     * Requests transient focus with the no-op listener and retries until it is granted. i++ < lim
     * allows at most 10 requests, and when audioManager is null the loop still runs 10 times
     * without requesting anything.
     */
    override fun onPause() {
        super.onPause()
        if (!hadAudio) return
        var r: Int? = null
        var i = 0
        var lim = 10
        while ((r == null || r != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) && i++ < lim) {
            r = audioManager?.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
        }
    }

    /**
     * Gives the focus back and clears audioManager, so later pauses request nothing until
     * setHadAudio runs again.
     */
    override fun onResume() {
        super.onResume()
        if (!hadAudio) return
        audioManager?.apply {
            abandonAudioFocus(focusListener)
            audioManager = null
        }
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        scrollListener?.onScrolled(l, t)
    }

    /**
     * Must be called before a pause for the focus handling in onPause and onResume to take effect.
     */
    fun setHadAudio() {
        hadAudio = true
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        focusListener = NoOpFocusListener
    }

    /**
     * The chrome client holds this listener weakly, so the caller must keep its own reference for
     * callbacks to arrive.
     */
    fun setOnPageCanGoBack(onPageCanGoBack: PageCanGoBackListener) {
        chromeClient?.setCanGoBackListener(onPageCanGoBack)
    }

    fun setPageReady(pageReady: PageReadyListener) {
        chromeClient?.setPageReadyListener(pageReady)
    }

    fun setScrollChangeListener(scrollChangeListener: ScrollChangeListener) {
        scrollListener = scrollChangeListener
    }

    fun setTitle(titleTv: TextView) {
        this.titleView = titleTv
    }

    inner class ProgressChromeClient : WebChromeClient() {

        private var canGoBackListenerRef: WeakReference<PageCanGoBackListener>? = null

        private var pageReadyRef: WeakReference<PageReadyListener>? = null

        /**
         * At 80 or more, the load counts as done. The first time, the overlay fades out and is
         * hidden when the animation ends; later times, the bar is hidden. The back listener fires
         * whenever history allows going back. Below 80 the bar shows progress, but only after the
         * first load.
         */
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            if (view == null) return
            if (newProgress >= 80) {
                if (loading) {
                    loadingContainer?.animate()
                        ?.alpha(0f)
                        ?.setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                loadingContainer?.visibility = View.GONE
                            }
                        })
                        ?.start()
                } else {
                    progressBar.visibility = View.GONE
                }
                loading = false
                if (this@ProgressWeb.canGoBack()) {
                    canGoBackListenerRef?.get()?.onPageCanGoBack()
                }
            } else {
                if (!loading) {
                    progressBar.visibility = View.VISIBLE
                }
                progressBar.progress = newProgress
            }
        }

        fun setCanGoBackListener(onPageCanGoBack: PageCanGoBackListener) {
            canGoBackListenerRef = WeakReference(onPageCanGoBack)
        }

        /**
         * Receiving a title is the readiness signal: the title view is updated and the page-ready
         * listener gets the view's current URL, or null when the view is null.
         */
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            titleView?.text = title
            pageReadyRef?.get()?.onPageFinished(view?.url)
        }

        fun setPageReadyListener(pageReady: PageReadyListener) {
            pageReadyRef = WeakReference(pageReady)
        }
    }

    interface ScrollChangeListener {
        fun onScrolled(l: Int, t: Int)
    }

    interface PageCanGoBackListener {
        fun onPageCanGoBack()
    }

    interface PageReadyListener {
        fun onPageFinished(url: String?)
    }
}
