/*
 * Hosts a ProgressWeb page in a PhotoPickerActivity and hands most user actions to a
 * BrowserContract presenter created in onCreate, which calls back through the BrowserView methods.
 * Back presses and left toolbar clicks go to the presenter while the web view exists and close the
 * screen otherwise. Photo results go back to the presenter as pick results or cancellations.
 * Several callbacks post their work to the web view so it runs later on the main thread. Lifecycle
 * events go to both the web view and the presenter, and onDestroy tears the web view down before
 * stopping the presenter.
 */
package com.belvatia.activity.ui.browser

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.gyf.immersionbar.ImmersionBar
import com.belvatia.xxb.composition.R
import com.belvatia.activity.data.model.scholar.BrowserActivityShareBean
import com.belvatia.activity.extensions.requestPermissionsInActivity
import com.belvatia.activity.net.WebUrls
import com.belvatia.activity.photopicker.app.PhotoPickerActivity
import com.belvatia.activity.photopicker.compress.CompressConfig
import com.belvatia.activity.photopicker.model.TResult
import com.belvatia.activity.ui.service.QiyuMessageActivity
import com.belvatia.activity.utils.GradeManager
import com.belvatia.activity.utils.JumpUtils
import com.belvatia.activity.utils.keyboard.KeyboardHelper2
import com.belvatia.activity.widget.ProgressWeb
import com.belvatia.activity.widget.dialog.GradeSelectDialog
import com.belvatia.activity.widget.dialog.MessageDialog
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import kotlinx.android.synthetic.main.activity_browser.*

class BrowserActivity : PhotoPickerActivity(), BrowserView, ProgressWeb.PageCanGoBackListener, ProgressWeb.PageReadyListener {

    // Created in onCreate; every call goes through ?., so calls made before then are dropped.
    private var presenter: BrowserContract? = null

    private val loginDialog: Unit by lazy { }

    // Set only by clearHistory and never reset here, so once set, every later onResume calls
    // setHadAudio.
    private var hadAudio = false

    // While false, load copies the toolbar title onto the web view.
    private var titleSet = false

    override fun showProgress() {
        pw_web?.post { QiyuMessageActivity.start(this@BrowserActivity, null) }
    }

    override fun hideProgress() {

    }

    override fun requestLogin() {
        // Posted through the web view, so the login page opens later on the main thread, and not
        // at all if the view is absent.
        pw_web?.post { openLoginPage() }
    }

    override fun setProgress2(progress: Int) {

    }

    override fun setTitle2(title: String) {

    }

    override fun loadPage(url: String?) {
        presenter?.loadPage(url)
    }

    override fun onPageCanGoBack() {

    }

    // The page's title already reaches the toolbar through ProgressWeb; nothing else waits on it.
    override fun onPageFinished(url: String?) {

    }

    override fun uploadImage(config: CompressConfig, uri: Uri) {
        // Compression and capture into the given uri start only when both permissions are granted;
        // on denial nothing else happens here.
        requestPermissionsInActivity(listOf(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE),
                "为了您更好的学习，学宝\"上传图片\"功能需要申请设备的\"拍照\"和\"存储\"权限，以拍摄照片或者选取本地照片。", grantedCallback = {
            photoPicker.onEnableCompress(config, true)
            photoPicker.onPickFromCapture(uri)
        })
    }

    override fun takeSuccess(result: TResult) {
        presenter?.handlePickResult(result)
    }

    override fun takeFail(result: TResult?, msg: String) {
        // Failure and cancel both end in onPickCancelled, so the presenter cannot tell them apart.
        presenter?.onPickCancelled()
    }

    override fun takeCancel() {
        presenter?.onPickCancelled()
    }

    override fun showTab(tab: Int, courseId: String) {

    }

    override fun updateTab(tab: Int, courseId: String) {
        // Skips the dialog while the activity is finishing.
        if (isFinishing) return
        pw_web?.post(CourseSelectSuccessTask(this, tab, courseId))
    }

    override fun reload() {
        pw_web?.reload()
    }

    override fun refresh() = reload()

    override fun postJsEvent(o: Any, js: String) {
        // Registers o as a JavaScript interface under the name js; it does not run any script.
        pw_web?.addJavascriptInterface(o, js)
    }

    override fun showTitle(title: String) {
        // Once set, load no longer binds the web view's title to the toolbar title.
        setToolbarTitle(title)
        titleSet = true
    }

    override fun evaluateJs(id: String) {

    }

    override fun goSubClassList(id: String, materialId: Int?) {

    }

    override fun shareLink(id: String) {

    }

    override fun clearHistory() {
        hadAudio = true
    }

    override fun handleIntent(intent: Intent) {
        // Starts the intent only when some activity can handle it, so an unresolvable intent is
        // silently ignored.
        pw_web?.post { if (intent.resolveActivity(packageManager) != null) startActivity(intent) }
    }

    override fun enableShadow() = false

    override fun clearCache() {
        // Shows the service icon on the right and makes it open the message screen.
        setRightIv(R.mipmap.ic_toolbar_service)
        getRightIv().setOnClickListener {
            QiyuMessageActivity.start(this@BrowserActivity, null)
        }
    }

    override fun goBack() {
        pw_web?.apply {
            // Steps back in the web history first and closes the screen only when there is none.
            if (canGoBack()) goBack() else finish()
        }
    }

    override fun finishActivity() {
        // Switches to a transparent status bar with dark icons and hides the toolbar; the activity
        // keeps running.
        ImmersionBar.with(this).run {
            fitsSystemWindows(false)
            transparentStatusBar()
            statusBarDarkFont(true, 0.2f)
            init()
        }
        hideToolbar()
    }

    override fun provideLayout() = R.layout.activity_browser

    override fun openInBrowser(url: String) {
        JumpUtils.openInBrowser(this, url)
    }

    override fun load(url: String) {
        // The load is posted, so the title copy below runs before the URL is loaded.
        pw_web?.post {
            pw_web?.loadUrl(url)
        }
        if (!titleSet) {
            pw_web?.setTitle(getToolbarTitle())
        }
    }

    override fun softInputMode() = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // Without a web view there is nothing to navigate, so the screen closes; otherwise the
        // presenter decides.
        if (pw_web == null) {
            finish()
            return
        }
        presenter?.onClickBack()
    }

    override fun onClickBack() {
        onBackPressed()
    }

    override fun onClickLeftTv() {
        if (pw_web == null) {
            finish()
            return
        }
        presenter?.onLeftTvClick()
    }

    override fun onClickRightTv() {
        val text = getRightTv().text
        // Dispatches on the right label's current text, so changing the label text changes which
        // branch runs; a grade choice replaces the label and passes GradeManager's number for it
        // to the page's gradeUpdateCallBack function.
        if (text == "说明") {
            start(this, WebUrls.scholarshipRulesUrl)
        } else if (text == "分享") {
            // Falls back to a fixed title while the page has none.
            presenter?.share2(pw_web?.title ?: "学宝")
        } else if (text.contains("年级") || text.contains("大班")) {
            if (isFinishing) return
            val dialog = GradeSelectDialog(this)
            dialog.setListener(object : GradeSelectDialog.GradeSelectListener {
                override fun onGradeSelected(item: String) {
                    setRightTv(item)
                    load("javascript:gradeUpdateCallBack(" + GradeManager.getGradeNumber(item) + ")")
                }
            })
            dialog.show()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Portrait leaves full screen; every other orientation enters it.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            cancelFullScreen()
        } else {
            fullScreen()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "浏览器页"
        window.setFormat(PixelFormat.TRANSLUCENT)
        // The presenter starts before the web view's listeners are attached, while onCreated runs
        // last, after all setup.
        presenter = BrowserPresenter(this, this)
        presenter?.start()
        pw_web?.x5WebViewExtension?.setVerticalScrollBarEnabled(false)

        pw_web?.setOnPageCanGoBack(this)
        pw_web?.setPageReady(this)

        pw_web?.setVerticalScrollBarEnabled(false)
        pw_web?.setHorizontalScrollBarEnabled(false)
        pw_web?.setVerticalScrollbarOverlay(false)
        pw_web?.setHorizontalScrollbarOverlay(false)
        SensorsDataAPI.sharedInstance().showUpX5WebView(pw_web, false)
        presenter?.onCreated()
    }

    override fun onDestroy() {
        pw_web?.apply {
            loadUrl("")
            // The web view is removed from its parent before destroy() is called, and the
            // presenter stops only after that.
            val viewParent = parent
            (viewParent as? ViewGroup)?.removeView(this)
            stopLoading()
            removeAllViews()
            destroy()
        }
        presenter?.stop()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        pw_web?.onPause()
        presenter?.pause()
    }

    override fun onResume() {
        super.onResume()
        // The presenter resumes before the web view, the reverse of onPause.
        presenter?.resume()
        pw_web?.onResume()
        if (hadAudio) {
            pw_web?.setHadAudio()
        }
        // Hides the soft keyboard on each resume if it is showing.
        KeyboardHelper2.hideKeyboardIfVisible(this)
    }

    companion object {

        fun start(context: Context?, url: String, materialId: Int? = null, enableShare: Boolean = false, data: BrowserActivityShareBean.Data? = null) {
            // A null context starts nothing; materialId and data are added only when non-null,
            // while the share flag is always added.
            if (context == null) return
            val intent = Intent(context, BrowserActivity::class.java).apply {
                putExtra("extra_url", url)
                if (materialId != null) putExtra("extra_int", materialId)
                if (data != null) putExtra("extra_data", data)
                putExtra("extra_enable_share", enableShare)
            }
            context.startActivity(intent)
        }

        /**
         * Builds the same URL and material extras as start but never adds the share flag or data,
         * and accepts a null URL.
         */
        fun createIntent(context: Context, url: String?, materialId: Int?): Intent {
            return Intent(context, BrowserActivity::class.java).apply {
                putExtra("extra_url", url)
                if (materialId != null) putExtra("extra_int", materialId)
            }
        }
    }

    // Shows the course-selection success dialog. The left button reloads the web view, and the
    // right button calls showTab with the stored tab and course id.
    private class CourseSelectSuccessTask(private val activity: BrowserActivity, private val tab: Int, private val courseId: String) : Runnable {
        override fun run() {
            val goClassListener = GoClassClickListener(this)
            val dialog = MessageDialog(activity)
            dialog.setMessage("恭喜您，选课成功\n上课请到上课页面")
            dialog.setLeftButton("继续选课", ReloadClickListener(this))
            dialog.setRightButton("去上课", goClassListener)
            dialog.setTipText("select_course_success_dialog_show")
            dialog.show()
        }

        /**
         * Reaches the activity and the ids through the task, which keeps them in its fields.
         */
        private class GoClassClickListener(private val task: CourseSelectSuccessTask) : View.OnClickListener {
            override fun onClick(v: View?) {
                task.activity.showTab(task.tab, task.courseId)
            }
        }

        private class ReloadClickListener(private val task: CourseSelectSuccessTask) : View.OnClickListener {
            override fun onClick(v: View?) {
                // Reloads only if the web view still exists.
                task.activity.pw_web?.reload()
            }

        }
    }

}
