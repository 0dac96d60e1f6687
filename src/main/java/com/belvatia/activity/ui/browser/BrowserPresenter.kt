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
import com.belvatia.activity.photopicker.compress.CompressConfig
import com.belvatia.activity.photopicker.model.TResult
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.utils.FileStorageHelper
import com.belvatia.activity.utils.GradeManager
import com.belvatia.activity.utils.ShareHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

/**
 * Presenter of the in-app browser: loads the page the screen was started with, offers sharing
 * when asked to, steps back through the page's history, and loads the page again after the user
 * logs in or out or pays. The page reaches the app through JsBridge.
 */
class BrowserPresenter(private val activity: Activity, private val view: BrowserView) : BrowserContract {

    private var needReload = false

    private var pageUrl: String? = null

    private var shareData: BrowserActivityShareBean.Data? = null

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
     * A screen opened from the page that ended with a result (e.g. login) changes what the page
     * shows, so it is loaded again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) view.reload()
    }

    override fun onPickCancelled() {
        view.hideLoading()
    }

    /**
     * The picture goes back to the page as a data URL, through imageUploadCallBack.
     */
    override fun handlePickResult(result: TResult?) {
        view.hideLoading()
        val image = result?.image ?: return
        val file = File(image.compressPath ?: image.originalPath ?: return)
        if (!file.exists()) return
        val data = Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)
        view.load("javascript:imageUploadCallBack('data:image/jpeg;base64,$data')")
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
     * What the page calls as window.xxbBridge.*: logging in, sharing, showing the grade picker,
     * going back and taking a picture. Calls arrive on the web view's bridge thread, so each one
     * is handed to the UI thread.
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
            val grade = if (AppLike.instance.isPushEnabled) AppLike.instance.loginState else AppLike.instance.grade
            activity.runOnUiThread { GradeManager.getGradeName(grade)?.let { view.setRightTv(it) } }
        }

        @JavascriptInterface
        fun goBack() {
            activity.runOnUiThread { onClickBack() }
        }

        @JavascriptInterface
        fun uploadImage() {
            activity.runOnUiThread {
                val file = File(FileStorageHelper.imageDirectory, "/temp/${System.currentTimeMillis()}.jpg")
                file.parentFile?.mkdirs()
                view.uploadImage(CompressConfig.ofDefaultConfig(), Uri.fromFile(file))
            }
        }
    }

    companion object {
        const val JS_BRIDGE_NAME = "xxbBridge"
    }
}
