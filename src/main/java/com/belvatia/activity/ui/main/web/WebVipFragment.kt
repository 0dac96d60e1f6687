/*
 * Hosts an X5 web view (pw_web) for a VIP center page and implements WebPageView so that a
 * WebVipPresenter can drive it. The presenter is created, started and told onViewReady in
 * onViewCreated. It is resumed on visibility and stopped in onDestroy. Page URLs flow back to it
 * through onPageFinished. Most UI work is posted to pw_web so it runs on the view's message queue.
 * Back-button visibility follows a hide_back query parameter, checked both when a page finishes
 * and when a URL load is intercepted. Image capture passes through a permission request, and the
 * picker's outcome is forwarded to the presenter.
 */
package com.belvatia.activity.ui.main.web

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.gyf.immersionbar.ImmersionBar
import com.belvatia.activity.AppLike
import com.belvatia.activity.analytics2.SensorsTracker
import com.belvatia.activity.extensions.requestPermissionsInFragment
import com.belvatia.activity.photopicker.app.PhotoPickerFragment
import com.belvatia.activity.photopicker.compress.CompressConfig
import com.belvatia.activity.photopicker.model.TResult
import com.belvatia.activity.ui.login.onestep.ShanyanLoginHelper
import com.belvatia.activity.ui.main.contract.MainListener
import com.belvatia.activity.ui.service.QiyuMessageActivity
import com.belvatia.activity.utils.JumpUtils
import com.belvatia.activity.utils.StringUtils
import com.belvatia.activity.widget.ProgressWeb
import com.belvatia.activity.widget.dialog.MessageDialog
import com.belvatia.xxb.composition.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import kotlinx.android.synthetic.main.fragment_browser.*

class WebVipFragment : PhotoPickerFragment(), WebPageView, ProgressWeb.PageReadyListener {

    companion object {
        /**
         * The URL is stored under extra_url, and extra_int is written only when non-null, so an
         * absent key means no value was given.
         */
        fun newInstance(url: String?, extraInt: Int? = null) = WebVipFragment().apply {
            arguments = Bundle().apply {
                putString("extra_url", url)
                extraInt?.let {
                    putInt("extra_int", it)
                }
            }
        }
    }

    private val loginDialog by lazy {
    }
    // This is null until onViewCreated, which is why every call goes through ?. and is skipped
    // before the view exists.
    private var presenter: WebVipView? = null
    // This is the host activity if it implements MainListener. It is cleared in onDetach, so
    // loading calls made after detaching are dropped.
    private var mainTabController: MainListener? = null
    // Once set by markHadAudio it stays true, and every later onSupportVisible re-applies
    // setHadAudio to the web view.
    private var hadAudio = false

    override fun openCustomerService() {
        // This is posted to pw_web, so it does nothing when the view is gone.
        pw_web?.post {
            QiyuMessageActivity.start(context, null)
        }
    }

    override fun onIdleEvent() {
    }

    override fun markHadAudio() {
        hadAudio = true
    }

    override fun onPageFinished(url: String?) {
        if (url != null) {
            // Only the value "1" hides the button. A missing parameter defaults to "0". For
            // example, a URL ending in ?hide_back=1 gives hideBack true and calls
            // setBackButtonVisible(false).
            val hideBack = (StringUtils.getQueryParam(url, "hide_back") ?: "0") == "1"
            setBackButtonVisible(!hideBack)
        }
        // The presenter is told about every finished page, even when url is null.
        presenter?.onPageUrlChanged(url)
    }

    override fun showLogin() {
        pw_web?.post(ShowLoginRunnable)
    }

    // This is a singleton runnable that holds no reference to the fragment, so posting it cannot
    // keep the fragment alive.
    object ShowLoginRunnable : Runnable {
        override fun run() {
            ShanyanLoginHelper.instance.login(
                showCloseButton = false,
                showLogo = true,
                isPhoneLoginOnly = true,
                loginType = 6,
                forceLoginPage = false
            )
        }
    }

    override fun goBack() {
        pw_web ?: return
        // With no history to return to, the page stays and the back button is hidden instead.
        if (pw_web!!.canGoBack()) pw_web?.goBack()
        else setBackButtonVisible(false)
    }

    override fun openUrl(url: String) {
        JumpUtils.openInBrowser(context, url)
    }

    override fun load(url: String) {
        // Loading runs on the view's queue, and each URL is also reported to the Sensors
        // auto-tracker.
        pw_web?.post {
            pw_web?.let {
                it.loadUrl(url)
                SensorsDataAutoTrackHelper.loadUrl2(it, url)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A safe cast, so a host that does not implement MainListener leaves this null and
        // setBackButtonVisible skips its loading calls.
        mainTabController = context as? MainListener
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Portrait leaves full screen, and any other orientation enters it.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) cancelFullScreen()
        else {
            fullScreen()
        }
    }

    override fun onDestroy() {
        // The page is blanked and reported, then detached from its parent, stopped, emptied and
        // destroyed. After that the presenter is stopped, before super.onDestroy.
        pw_web?.apply {
            loadUrl("")
            SensorsDataAutoTrackHelper.loadUrl2(this, "")
            (parent as? ViewGroup)?.removeView(this)
            stopLoading()
            removeAllViews()
            destroy()
        }
        presenter?.stop()
        super.onDestroy()
    }

    override fun onDetach() {
        super.onDetach()
        mainTabController = null
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        pw_web?.onPause()
        // Going through load runs this javascript: URL as a posted call to the page's
        // jsCallbackPauseVideo when the fragment becomes hidden.
        load("javascript:jsCallbackPauseVideo()")
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        SensorsTracker.track("main_tab_vip_web_center_page")
        // On each visibility the presenter resumes, the web view resumes, stored audio state is
        // restored, and white status and navigation bars with dark icons are applied.
        presenter?.resume()
        pw_web?.onResume()
        if (hadAudio) {
            pw_web?.setHadAudio()
        }
        ImmersionBar.with(this)
            .statusBarColor(R.color.white)
            .statusBarDarkFont(true, 0.2f)
            .navigationBarColor(R.color.white)
            .navigationBarDarkIcon(true, 0.2f)
            .init()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ImmersionBar.setTitleBar(this, toolbar_fl)
        presenter = WebVipPresenter(context, this).apply {
            start()
        }
        pw_web?.x5WebViewExtension?.setVerticalScrollBarEnabled(false)
        back_iv?.setOnClickListener { presenter?.onClickBack() }
        // Unlike openCustomerService, this click opens the service screen directly, without
        // posting to pw_web.
        vip_center_service_iv.setOnClickListener { QiyuMessageActivity.start(vip_center_service_iv.context, null) }
        if (pw_web != null) {
            pw_web!!.setPageReady(this)
            pw_web!!.isVerticalScrollBarEnabled = false
            pw_web!!.isHorizontalScrollBarEnabled = false
            pw_web!!.setVerticalScrollbarOverlay(false);
            pw_web!!.setHorizontalScrollbarOverlay(false);
            pw_web!!.setTitle(vip_center_title_tv)
            // The client re-applies the hide_back rule on every intercepted URL, before the page
            // finishes.
            pw_web!!.setWebViewClient(BackHideWebViewClient(object : BackVisibilityCallback {
                override fun onBackVisibilityChanged(visible: Boolean) {
                    setBackButtonVisible(visible)
                }
            }))
        }
        // pw_web may be null here; the call is made regardless.
        SensorsDataAPI.sharedInstance().showUpX5WebView(pw_web, false)
        // This is called last, after the web view, title, client and listeners are configured.
        presenter?.onViewReady()
    }

    // Showing the back button also calls showLoading on the host, and hiding it calls hideLoading.
    // Both run posted, so they take effect after the current call returns.
    private fun setBackButtonVisible(visible: Boolean) {
        pw_web?.post {
            if (visible) {
                mainTabController?.showLoading()
                back_iv?.visibility = View.VISIBLE
            } else {
                mainTabController?.hideLoading()
                back_iv?.visibility = View.GONE
            }
        }
    }

    override fun onProgressChanged2(progress: Int) {}

    override fun onTitleChanged(title: String?) {}

    override fun provideLayout(): Int = R.layout.fragment_browser

    override fun reload() {
        pw_web?.reload()
    }

    override fun onLessonIdChanged(id: String) {

    }

    override fun onCourseIdChanged(id: String) {

    }

    override fun onBookIdChanged(id: String) {

    }

    override fun onCourseSelected(position: Int, courseId: String) {

    }

    // A cancel and a failure both reach the presenter as onPickAborted. The failure's result and
    // msg are not passed on.
    override fun takeCancel() {
        presenter?.onPickAborted()
    }

    override fun takeFail(result: TResult?, msg: String) {
        presenter?.onPickAborted()
    }

    override fun takeSuccess(result: TResult) {
        presenter?.onImageResult(result)
    }

    override fun openIntent(intent: Intent) {
        pw_web?.post {
            // The intent is started only if some activity resolves it, and only while the fragment
            // has an activity. Otherwise it is silently dropped.
            activity?.let { if (intent.resolveActivity(it.packageManager) != null) startActivity(intent) }
        }
    }

    override fun pickImage(config: CompressConfig, uri: Uri) {
        // This asks for camera and storage permissions with a rationale message naming the app.
        // Only on grant does it enable compression with config and start a capture that writes to
        // uri. Nothing here handles denial.
        requestPermissionsInFragment(
            listOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
            "为了您更好的学习，${AppLike.instance.appLabel}\"上传图片\"功能需要申请设备的\"拍照\"和\"存储\"权限，以拍摄照片或者选取本地照片。",
            grantedCallback = {
                val photoPicker = photoPicker
                photoPicker.onEnableCompress(config, true)
                photoPicker.onPickFromCapture(uri)
            })
    }

    override fun addJsBridge(o: Any, js: String) {
        pw_web?.addJavascriptInterface(o, js)
    }

    override fun showCourseSelectSuccess(position: Int, courseId: String) {
        // This returns early when the activity is finishing or destroyed. A null activity passes
        // this check, and run then checks the context.
        if (activity?.isFinishing == true || activity?.isDestroyed == true) return
        pw_web?.post(CourseSuccessRunnable(this,position, courseId))
    }

    // This holds a strong reference to the fragment until the dialog and its listeners are
    // released.
    class CourseSuccessRunnable(private val fragment: WebVipFragment,private val position: Int, private val courseId: String) : Runnable {

        /**
         * "Go to class" forwards the stored position and courseId to onCourseSelected, which has
         * an empty body in this fragment.
         */
        class GoClassClickListener(private val owner:CourseSuccessRunnable) : View.OnClickListener{

            fun goClass(){
                owner.fragment.onCourseSelected(owner.position,owner.courseId)
            }
            @SensorsDataInstrumented
            override fun onClick(v: View) {
                goClass()
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        }

        /**
         * "Continue selecting" reloads the current page, doing nothing if pw_web is gone.
         */
        class ReloadClickListener(private val owner: CourseSuccessRunnable) : View.OnClickListener{
            private fun reload() {
                owner.fragment.pw_web?.reload()
            }
            @SensorsDataInstrumented
            override fun onClick(v: View) {
                reload()
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        }

        override fun run() {
            // The fragment may have detached between posting and running, and then no dialog is
            // shown.
            if (fragment.context == null) return
            val dialog = MessageDialog(fragment.context!!)
            dialog.setMessage("恭喜您，选课成功\n上课请到上课页面")
            dialog.setLeftButton("继续选课",ReloadClickListener(this@CourseSuccessRunnable))
            dialog.setRightButton("去上课",GoClassClickListener(this@CourseSuccessRunnable))
            dialog.setTipText("select_course_success_dialog_show")
            dialog.show()
        }
    }

    interface BackVisibilityCallback {
        fun onBackVisibilityChanged(visible: Boolean)
    }

    // This returns the superclass result, so it changes only the back button and not how the URL
    // is loaded.
    class BackHideWebViewClient(private val callback: BackVisibilityCallback) : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            url?.let { u ->
                val hideBack = (StringUtils.getQueryParam(u, "hide_back") ?: "0") == "1"
                callback.onBackVisibilityChanged(!hideBack)
            }
            return super.shouldOverrideUrlLoading(view, url)
        }
    }
}
