package com.belvatia.activity.ui.browser

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.webkit.JavascriptInterface
import com.belvatia.activity.AppLike
import com.belvatia.activity.data.model.scholar.BrowserActivityShareBean
import com.belvatia.activity.notify.LoginNotifyBean
import com.belvatia.activity.notify.PaySuccessNotify
import com.belvatia.activity.pay.PayNotifyBean
import com.belvatia.activity.pay.PayUtil
import com.belvatia.activity.photopicker.compress.CompressConfig
import com.belvatia.activity.photopicker.model.TResult
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.utils.FileStorageHelper
import com.belvatia.activity.utils.GradeManager
import com.belvatia.activity.utils.ShareHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject
import java.io.File

/**
 * Presenter of the in-app browser: loads the page the screen was started with, offers sharing
 * when asked to, steps back through the page's history, and loads the page again after the user
 * logs in or out or pays. The page reaches the app through JsBridge, and hears how a payment it
 * asked for ended through payCallBack.
 */
class BrowserPresenter(private val activity: Activity, private val view: BrowserView) : BrowserContract {

    private var needReload = false

    private var pageUrl: String? = null

    private var shareData: BrowserActivityShareBean.Data? = null

    private var payAsked = false

    override fun start() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun stop() {
        EventBus.getDefault().unregister(this)
    }

    override fun onCreated() {
        val intent = activity.intent ?: return
        if (intent.getBooleanExtra("extra_enable_share", false)) {
            view.setRightTv("分享")
        }
        shareData = intent.getParcelableExtra("extra_data")
        val url = intent.getStringExtra("extra_url")
        // navigation=1 pages draw their own title bar under the status bar (they are given its
        // height), so the screen's toolbar goes.
        if (url?.contains("navigation=1") == true) {
            view.finishActivity()
        }
        view.postJsEvent(JsBridge(), JS_BRIDGE_NAME)
        loadPage(url)
    }

    override fun loadPage(url: String?) {
        if (url.isNullOrEmpty()) return
        pageUrl = url
        view.load(url)
    }

    override fun onClickBack() {
        view.goBack()
    }

    override fun onLeftTvClick() {
        view.finish()
    }

    /**
     * Shares what the screen was started with (extra_data), else the page itself under its title.
     */
    override fun share2(title: String) {
        val link = shareData?.defaultShareUrl ?: pageUrl ?: return
        ShareHelper.shareWithDialog(activity as BaseActivity, shareData?.defaultShareTitle ?: title,
                shareData?.defaultShareDes ?: "", link, null)
    }

    /**
     * Nothing reloads here: a login reloads the page on resume (LoginNotifyBean), and a photo goes
     * back to the page through imageUploadCallBack.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun onPickCancelled() {
        view.hideLoading()
    }

    /**
     * The picture goes back to the page as a data URL, through imageUploadCallBack.
     */
    override fun handlePickResult(result: TResult?) {
        view.hideLoading()
        imageUploadScript(result)?.let { view.load(it) }
    }

    /**
     * The page's video stops while the browser is not in front, as on the VIP tab.
     */
    override fun pause() {
        view.load("javascript:jsCallbackPauseVideo()")
    }

    override fun resume() {
        if (needReload) {
            needReload = false
            view.reload()
        }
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
        view.load(payCallbackScript(notify))
    }

    /**
     * What the page calls as window.xxbBridge.*: logging in, sharing, showing the grade picker,
     * going back, taking a picture, paying, the customer service and the other screens the page
     * opens. Calls arrive on the web view's bridge thread, so each one is handed to the UI thread.
     */
    inner class JsBridge {

        @JavascriptInterface
        fun login() {
            view.requestLogin()
        }

        @JavascriptInterface
        fun share(title: String?) {
            activity.runOnUiThread { share2(title ?: "") }
        }

        /**
         * Shows the user's grade on the toolbar; tapping it opens the grade picker, whose choice
         * comes back to the page through gradeUpdateCallBack.
         */
        @JavascriptInterface
        fun showGrade() {
            val grade = if (AppLike.instance.isVisitor) AppLike.instance.tempGrade else AppLike.instance.grade
            activity.runOnUiThread { GradeManager.getGradeName(grade)?.let { view.setRightTv(it) } }
        }

        @JavascriptInterface
        fun goBack() {
            activity.runOnUiThread { onClickBack() }
        }

        @JavascriptInterface
        fun uploadImage() {
            activity.runOnUiThread { view.uploadImage(CompressConfig.ofDefaultConfig(), captureUri()) }
        }

        /** An order string or payment the server made, as PayUtil.pay(String, type) takes it. */
        @JavascriptInterface
        fun pay(payInfo: String?, payType: String?) {
            activity.runOnUiThread {
                payAsked = true
                PayUtil(activity).pay(payInfo, payType ?: "")
            }
        }

        /** An order the page made (JSON), which the server signs, as PayUtil.pay(JSONObject, type) takes it. */
        @JavascriptInterface
        fun payOrder(order: String?, payType: String?) {
            activity.runOnUiThread {
                payAsked = true
                PayUtil(activity).pay(orderOf(order), payType ?: "")
            }
        }

        @JavascriptInterface
        fun openService() {
            view.showProgress()
        }

        /** The customer-service icon on the toolbar. */
        @JavascriptInterface
        fun showService() {
            activity.runOnUiThread { view.clearCache() }
        }

        @JavascriptInterface
        fun setTitle(title: String?) {
            activity.runOnUiThread { view.showTitle(title ?: "") }
        }

        @JavascriptInterface
        fun hadAudio() {
            view.clearHistory()
        }

        @JavascriptInterface
        fun courseSelected(position: Int, courseId: String?) {
            view.updateTab(position, courseId ?: "")
        }

        /** Another app's page (a scheme link), opened as a view intent. */
        @JavascriptInterface
        fun openApp(uri: String?) {
            view.handleIntent(Intent(Intent.ACTION_VIEW, Uri.parse(uri ?: return)))
        }

        @JavascriptInterface
        fun openUrl(url: String?) {
            activity.runOnUiThread { view.openInBrowser(url ?: return@runOnUiThread) }
        }
    }

    companion object {
        const val JS_BRIDGE_NAME = "xxbBridge"

        /** Where the camera writes the picture the page asked for. */
        fun captureUri(): Uri {
            val file = File(FileStorageHelper.imageDirectory, "/temp/${System.currentTimeMillis()}.jpg")
            file.parentFile?.mkdirs()
            return Uri.fromFile(file)
        }

        /** The picture as a data URL for the page's imageUploadCallBack; null when there is none. */
        fun imageUploadScript(result: TResult?): String? {
            val image = result?.image ?: return null
            val file = File(image.compressPath ?: image.originalPath ?: return null)
            if (!file.exists()) return null
            val data = Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)
            return "javascript:imageUploadCallBack('data:image/jpeg;base64,$data')"
        }

        /** The page's order text as JSON; null for none or no JSON object, which PayUtil reports as a wrong order. */
        fun orderOf(order: String?): JSONObject? = try {
            order?.let { JSONObject(it) }
        } catch (e: JSONException) {
            null
        }

        /** How a payment ended, for the page's payCallBack: type, result, statusCode and msg. */
        fun payCallbackScript(notify: PayNotifyBean): String {
            val outcome = JSONObject().put("type", notify.type).put("result", notify.result)
                .put("statusCode", notify.statusCode).put("msg", notify.msg)
            return "javascript:payCallBack($outcome)"
        }
    }
}
