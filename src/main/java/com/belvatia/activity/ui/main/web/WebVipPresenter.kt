package com.belvatia.activity.ui.main.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.JavascriptInterface
import androidx.fragment.app.Fragment
import com.belvatia.activity.notify.LoginNotifyBean
import com.belvatia.activity.notify.PaySuccessNotify
import com.belvatia.activity.pay.PayNotifyBean
import com.belvatia.activity.pay.PayUtil
import com.belvatia.activity.photopicker.compress.CompressConfig
import com.belvatia.activity.photopicker.model.TResult
import com.belvatia.activity.ui.browser.BrowserPresenter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Presenter of the VIP centre tab: loads the page the fragment was created with, steps back
 * through it, and loads it again when the user logs in or out or pays, once the tab shows again.
 * The page reaches the app through JsBridge, under the browser's bridge name, and hears how a
 * payment it asked for ended through payCallBack.
 */
class WebVipPresenter(private val context: Context?, private val view: WebPageView) : WebVipView {

    private var pageUrl: String? = null

    private var currentUrl: String? = null

    private var needReload = false

    private var payAsked = false

    override fun start() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun stop() {
        EventBus.getDefault().unregister(this)
    }

    override fun onViewReady() {
        pageUrl = (view as? Fragment)?.arguments?.getString("extra_url")
        view.addJsBridge(JsBridge(), BrowserPresenter.JS_BRIDGE_NAME)
        pageUrl?.let { view.load(it) }
    }

    override fun onClickBack() {
        view.goBack()
    }

    override fun resume() {
        if (needReload) {
            needReload = false
            (currentUrl ?: pageUrl)?.let { view.load(it) }
        }
    }

    override fun onPageUrlChanged(url: String?) {
        if (!url.isNullOrEmpty()) currentUrl = url
    }

    /**
     * The picture goes back to the page as a data URL, through imageUploadCallBack.
     */
    override fun onImageResult(result: TResult) {
        view.hideLoading()
        BrowserPresenter.imageUploadScript(result)?.let { view.load(it) }
    }

    override fun onPickAborted() {
        view.hideLoading()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginChanged(notify: LoginNotifyBean) {
        needReload = true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPaySuccess(notify: PaySuccessNotify) {
        needReload = true
    }

    /**
     * Only the page that asked hears how its payment ended; a payment made is told to the whole app.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayResult(notify: PayNotifyBean) {
        if (!payAsked) return
        payAsked = false
        if (notify.result) EventBus.getDefault().post(PaySuccessNotify())
        view.load(BrowserPresenter.payCallbackScript(notify))
    }

    /**
     * What the VIP page calls as window.xxbBridge.*: logging in, going back, taking a picture,
     * paying, the customer service, the other screens it opens, its audio and a chosen course.
     * Calls arrive on the web view's bridge thread; those that touch views go to the UI thread.
     */
    inner class JsBridge {

        private fun onUi(action: () -> Unit) {
            (context as? Activity)?.runOnUiThread(action)
        }

        @JavascriptInterface
        fun login() {
            view.showLogin()
        }

        @JavascriptInterface
        fun goBack() {
            onUi { onClickBack() }
        }

        @JavascriptInterface
        fun uploadImage() {
            onUi { view.pickImage(CompressConfig.ofDefaultConfig(), BrowserPresenter.captureUri()) }
        }

        /** An order string or payment the server made, as PayUtil.pay(String, type) takes it. */
        @JavascriptInterface
        fun pay(payInfo: String?, payType: String?) {
            onUi {
                payAsked = true
                PayUtil(context!!).pay(payInfo, payType ?: "")
            }
        }

        /** An order the page made (JSON), which the server signs, as PayUtil.pay(JSONObject, type) takes it. */
        @JavascriptInterface
        fun payOrder(order: String?, payType: String?) {
            onUi {
                payAsked = true
                PayUtil(context!!).pay(BrowserPresenter.orderOf(order), payType ?: "")
            }
        }

        @JavascriptInterface
        fun openService() {
            view.openCustomerService()
        }

        @JavascriptInterface
        fun hadAudio() {
            view.markHadAudio()
        }

        @JavascriptInterface
        fun courseSelected(position: Int, courseId: String?) {
            view.showCourseSelectSuccess(position, courseId ?: "")
        }

        /** Another app's page (a scheme link), opened as a view intent. */
        @JavascriptInterface
        fun openApp(uri: String?) {
            view.openIntent(Intent(Intent.ACTION_VIEW, Uri.parse(uri ?: return)))
        }

        @JavascriptInterface
        fun openUrl(url: String?) {
            onUi { view.openUrl(url ?: return@onUi) }
        }
    }
}
