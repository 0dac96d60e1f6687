/*
 * Base screen that the app's activities extend: it builds a shared frame with an optional toolbar,
 * owns a CompositeDisposable, shows loading, login and notice dialogs, and reacts to connectivity
 * loss. onCreate reads the overridable hooks (baseMode, enableToolbar, enableShadow,
 * enableMultiStatus, softInputMode, enableLightStatusBar), inserts the subclass layout into
 * fl_root and configures system bars through ImmersionBar. Dialogs are created lazily, reused, and
 * dismissed in onDestroy. The network receiver is registered in onResume and removed in onPause,
 * so connectivity callbacks arrive only while the screen is resumed. Full-screen state lives in
 * isFullScreen and is reapplied whenever the window regains focus.
 */
package com.belvatia.activity.ui.base

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.media.AudioManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.SpannableString
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.belvatia.activity.AppLike
import com.belvatia.activity.R
import com.belvatia.activity.analytics2.SensorsTracker
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.extensions.hasAllPermissions
import com.belvatia.activity.http.network.NetworkListener
import com.belvatia.activity.http.network.NetworkReceiver
import com.belvatia.activity.toast
import com.belvatia.activity.ui.login.onestep.ShanyanLoginHelper
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.activity.widget.LoadingLayout
import com.belvatia.activity.widget.dialog.CollectAlertDialog
import com.belvatia.activity.widget.dialog.MessageDialog
import com.umeng.analytics.MobclickAgent
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_base.*
import org.json.JSONObject

/**
 * Implements BaseView so presenters can drive loading, dialogs and multi-status views, and
 * NetworkListener so the receiver below can report a lost connection.
 */
@SuppressLint("Registered")
abstract class BaseActivity : AppCompatActivity(), BaseView, NetworkListener {

    /**
     * Created in onCreate and disposed in onDestroy; anything passed to addDisposable before
     * onCreate is dropped because this is still null then.
     */
    private var composite: CompositeDisposable? = null

    private var loginCallback: ((Boolean) -> Unit)? = null

    /**
     * Built on first use by getLoadingDialog and then reused for every showLoading and hideLoading
     * call.
     */
    private var loading: Dialog? = null

    /**
     * Each alert is created once by its getter, reused on later calls, and dismissed in onDestroy
     * so no dialog window outlives the activity.
     */
    private var userVerifyAlert: MessageDialog? = null
    private var deviceLimitAlert: MessageDialog? = null
    private var messageAlert: MessageDialog? = null
    private var apiTimeoutAlert: MessageDialog? = null
    /**
     * Stays null unless enableMultiStatus returns true, which turns the showContent, showEmpty and
     * showError family into no-ops.
     */
    private var loadingLayout: LoadingLayout? = null

    /**
     * Used only by onKeyDown; if the service lookup fails this stays null and volume keys are
     * consumed without effect.
     */
    private var audio: AudioManager? = null

    /**
     * Written on every pause with the wall-clock time in milliseconds.
     */
    private var lastPauseMillis = 0L

    /**
     * Set by fullScreen and cancelFullScreen, or directly by setFullScreen; read by
     * onWindowFocusChanged and showLoading.
     */
    private var isFullScreen = false

    /**
     * Registered while this screen is in front; a lost connection shows the network error.
     */
    private val networkReceiver = NetworkReceiver().also { it.listener = this }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        audio = getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        // Push tracking runs before any view setup, so the event is sent even if layout inflation
        // later fails.
        parsePushIntent(intent)
        // With baseMode false the subclass layout becomes the whole content and none of the
        // toolbar views exist, so the safe-call accesses below become no-ops.
        if (!baseMode()) {
            setContentView(provideLayout())
        } else {
            setContentView(R.layout.activity_base)
            // A provideLayout value of 0 means the subclass adds no content, so only the base
            // frame is shown.
            if (provideLayout() != 0) {
                // attachToRoot is false so the view is inflated against fl_root but added below
                // with explicit full-size params instead.
                layoutInflater.inflate(
                    provideLayout(),
                    this.fl_root,
                    false
                ).let { layout ->
                    val params = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                    // fl_root is a FrameLayout, so children overlap; the top margin equal to the
                    // toolbar height pushes content below the toolbar instead of under it.
                    if (enableToolbar()) {
                        val topMargin = resources.getDimensionPixelSize(R.dimen.common_toolbar_height)
                        params.setMargins(0, topMargin, 0, 0)
                    }
                    // Index 1 is the slot that hideToolbar and showToolbar later read back through
                    // getChildAt(1) to adjust the top margin.
                    this.fl_root?.addView(layout, 1, params)
                }
            }
            if (!enableToolbar()) {
                toolbar?.visibility = View.GONE
                top_shadow?.visibility = View.GONE
            } else {
                if (!enableShadow()) {
                    top_shadow?.visibility = View.GONE
                }
                // A selected TextView can run marquee scrolling when its ellipsize is set to
                // marquee, without needing focus.
                tv_toolbar_title?.isSelected = true
                iv_toolbar_back?.setOnClickListener {
                    onClickBack()
                }
                tv_toolbar_left?.setOnClickListener {
                    onClickLeftTv()
                }
                tv_toolbar_right_first?.setOnClickListener {
                    onClickRightTv()
                }
                iv_toolbar_right_first?.setOnClickListener {
                    onClickRightIv()
                }
                iv_toolbar_right_second?.setOnClickListener {
                    onClickRightSecondIv()
                }
                tv_toolbar_right_second?.setOnClickListener {
                    onClickRightSecondTv()
                }
            }
        }

        if (enableMultiStatus()) {
            loadingLayout = LoadingLayout.create(this)
        }
        composite = CompositeDisposable()
        // The navigation bar is always white with dark icons here; status-bar styling and keyboard
        // handling depend on the hooks, and cancelFullScreen repeats this setup when leaving full
        // screen.
        ImmersionBar.with(this).apply {
            navigationBarColor(R.color.white)
            navigationBarDarkIcon(true, 0.2f)
            // SOFT_INPUT_ADJUST_NOTHING is the default, so keyboard handling is enabled only when
            // a subclass overrides softInputMode.
            if (softInputMode() != WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING) {
                keyboardEnable(true, softInputMode())
            }
            if (enableLightStatusBar()) {
                fitsSystemWindows(true)
                statusBarDarkFont(true, 0.2f)
                statusBarColor(R.color.white)
            }
        }.init()
    }

    /**
     * These hooks are read in onCreate; enableToolbar, enableShadow, softInputMode and
     * enableLightStatusBar are also reread later by setCustomToolbar, showToolbar and
     * cancelFullScreen.
     */
    protected open fun baseMode() = true

    protected open fun enableLightStatusBar() = true

    protected open fun enableToolbar() = true

    protected open fun enableShadow() = true

    protected open fun enableMultiStatus() = false

    protected open fun enableScreenshot() = true

    protected open fun vertical() = true

    protected open fun softInputMode() = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING

    override fun openLoginPage() {
        ShanyanLoginHelper.instance.login()
    }

    protected open fun needPreLogin() = true

    protected fun setRetryClickListener(listener: View.OnClickListener) {
        getLoadingLayout()?.setRetryClickListener(listener)
    }

    override fun addDisposable(disposable: Disposable) {
        composite?.add(disposable)
    }

    /**
     * Must be called after onCreate; before that composite is null and the non-null assertion
     * throws.
     */
    fun getCompositeDisposable(): CompositeDisposable {
        return composite!!
    }

    /**
     * Open so a subclass can supply its own LoadingLayout; every multi-status method below goes
     * through this getter.
     */
    protected open fun getLoadingLayout() = loadingLayout

    override fun onDestroy() {
        super.onDestroy()
        composite?.dispose()
        loading?.dismiss()
        apiTimeoutAlert?.dismiss()
        deviceLimitAlert?.dismiss()
        messageAlert?.dismiss()
        userVerifyAlert?.dismiss()
    }

    /**
     * Registering here and unregistering in onPause keeps the pair balanced; unregistering a
     * receiver that was never registered throws IllegalArgumentException.
     */
    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
        registerReceiver(networkReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        AppLike.instance.isVisitor
        hasAllPermissions(this, mutableListOf("android.permission.READ_EXTERNAL_STORAGE"))
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
        unregisterReceiver(networkReceiver)
        lastPauseMillis = System.currentTimeMillis()
    }

    /**
     * Default back action closes the screen; the other toolbar click hooks, wired in onCreate, do
     * nothing unless overridden.
     */
    open fun onClickBack() {
        finish()
    }

    open fun onClickLeftTv() {

    }

    open fun onClickRightTv() {

    }

    open fun onClickRightIv() {

    }

    open fun onClickRightSecondIv() {

    }

    open fun onClickRightSecondTv() {

    }

    /**
     * Returned resource is used directly in setContentView when baseMode is false, and inserted
     * into fl_root otherwise, where 0 means no content.
     */
    abstract fun provideLayout(): Int

    /**
     * These getters declare non-null return types, so calling them when the toolbar views are
     * absent, as with baseMode false, throws instead of returning null.
     */
    protected fun getToolbar(): Toolbar = toolbar

    protected fun getRightFirstIv(): ImageView = iv_toolbar_right_first

    open fun getShadow(): View = top_shadow

    protected fun getToolbarTitle(): TextView = tv_toolbar_title

    protected fun getBackImage(): ImageView = iv_toolbar_back

    open fun getRightTv(): TextView = tv_toolbar_right_first

    fun getRightIv(): ImageView = iv_toolbar_right_first

    fun getRightSecondTv(): TextView = tv_toolbar_right_second

    open fun setToolbarTitle(title: String) {
        tv_toolbar_title?.text = title
    }

    /**
     * Setting text or an image also makes the view visible; the hide and show methods below only
     * toggle visibility and keep the text or image.
     */
    open fun setLeftTitle(left: String) {
        tv_toolbar_left?.apply {
            text = left
            visibility = View.VISIBLE
        }
    }

    open fun setRightTv(right: String) {
        tv_toolbar_right_first?.apply {
            text = right
            visibility = View.VISIBLE
        }
    }

    open fun setRightTv(right: SpannableString) {
        tv_toolbar_right_first?.apply {
            text = right
            visibility = View.VISIBLE
        }
    }

    open fun setRightSecondTv(right: String) {
        tv_toolbar_right_second?.apply {
            text = right
            visibility = View.VISIBLE
        }
    }

    open fun setRightIv(@DrawableRes resId: Int) {
        iv_toolbar_right_first?.apply {
            setImageResource(resId)
            visibility = View.VISIBLE
        }
    }

    open fun setRightSecondIv(@DrawableRes resId: Int) {
        iv_toolbar_right_second?.apply {
            setImageResource(resId)
            visibility = View.VISIBLE
        }
    }

    open fun hideRightTv() {
        tv_toolbar_right_first?.apply {
            visibility = View.GONE
        }
    }

    fun hideRightIv() {
        iv_toolbar_right_first?.apply {
            visibility = View.GONE
        }
    }

    fun hideRightSecondIv() {
        iv_toolbar_right_second?.apply {
            visibility = View.GONE
        }
    }

    open fun showRightTv() {
        tv_toolbar_right_first?.apply {
            visibility = View.VISIBLE
        }
    }

    fun showRightSecondIv() {
        iv_toolbar_right_second?.apply {
            visibility = View.VISIBLE
        }
    }

    /**
     * Swaps the toolbar for a 44dp custom view; adding it at index 0 keeps the content at index 1,
     * as hideToolbar and showToolbar expect.
     */
    fun setCustomToolbar(view: View) {
        if (!enableToolbar()) return
        fl_root?.removeView(toolbar)
        fl_root?.addView(view, 0, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, DimensionUtils.dpToPx(44f)
        ))
    }

    /**
     * Children are removed from the end until one remains, then the custom view fills the rest
     * with a 12dp left margin.
     */
    fun setCustomToolbarWithBack(view: View) {
        if (!enableToolbar()) return
        // Keep only the first child (the back button) of the toolbar
        while ((toolbar?.childCount ?: 0) > 1) {
            toolbar?.removeViewAt(toolbar.childCount - 1)
        }
        toolbar?.addView(view, Toolbar.LayoutParams(
            Toolbar.LayoutParams.MATCH_PARENT,
            DimensionUtils.dpToPx(44f))
            .apply {
                setMargins(DimensionUtils.dpToPx(12f), 0, 0, 0)
            })
    }

    /**
     * The content margin is cleared only when fl_root has more than two children, so the content
     * at index 1 moves up into the space the toolbar used.
     */
    fun hideToolbar() {
        toolbar?.visibility = View.GONE
        top_shadow?.visibility = View.GONE
        if ((fl_root?.childCount ?: 0) > 2) {
            (fl_root?.getChildAt(1)?.layoutParams as? FrameLayout.LayoutParams)?.setMargins(0, 0, 0, 0)
        }
    }

    /**
     * The shadow returns only if enableShadow allows it, and the content margin is restored to the
     * toolbar height, undoing hideToolbar.
     */
    fun showToolbar() {
        toolbar?.visibility = View.VISIBLE
        if (enableShadow()) top_shadow?.visibility = View.VISIBLE
        if ((fl_root?.childCount ?: 0) > 2) {
            (fl_root?.getChildAt(1)?.layoutParams as? FrameLayout.LayoutParams)?.setMargins(0, resources.getDimensionPixelSize(R.dimen.common_toolbar_height), 0, 0)
        }
    }

    private fun getLoadingDialog(): Dialog {
        if (loading == null) {
            loading = Dialog(this, R.style.AppLoading).apply {
                setContentView(R.layout.layout_dialog_loading)
                setCanceledOnTouchOutside(false)
            }
        }
        return loading!!
    }

    /**
     * A null argument means cancelable; false makes the dialog ignore back presses and outside
     * touches.
     */
    override fun showLoading(b: Boolean?) {
        if (isFinishing) return
        try {
            // The showing check runs before posting to the UI thread, so two calls from a
            // background thread can both pass it; show on an already-showing dialog has no further
            // visible effect.
            if (loading?.isShowing == true) return
            runOnUiThread {
                getLoadingDialog().setCancelable(b ?: true)
                getLoadingDialog().setCanceledOnTouchOutside(b ?: true)
                // In full screen the dialog window is made unfocusable while it shows, gets
                // fullscreen layout flags on its decor view, and only then regains focusability,
                // keeping the status bar hidden behind it.
                if (isFullScreen()) {
                    getLoadingDialog().window?.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                }
                getLoadingDialog().show()
                if (isFullScreen()) {
                    getLoadingDialog().window?.decorView?.systemUiVisibility =
                        (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_FULLSCREEN)
                    getLoadingDialog().window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                }
            }
        } catch (ignore: Exception) {}
    }

    override fun hideLoading() {
        if (isFinishing) return
        try {
            runOnUiThread { loading?.run { if (isShowing) loading?.dismiss() } }
        } catch (ignore: Exception) {}
    }

    /**
     * Only visitors are affected: the screen closes, and a signed-in user stays.
     */
    protected fun forceLoginState() {
        if (AppLike.instance.isVisitor) {
            finish()
        }
    }

    /**
     * Confirm path of the login and device-limit alerts: for a visitor it shows the loading dialog
     * and starts one-step login; loginCallback is replaced with a lambda that clears itself.
     */
    private fun checkDialogConfirmLogic() {
        loginCallback = { loginCallback = null }
        if (AppLike.instance.isVisitor) {
            showLoading()
            ShanyanLoginHelper.instance.login()
        }
    }

    /**
     * Cancel path of the same alerts: a visitor who declines login leaves the screen through
     * forceLoginState.
     */
    private fun checkDialogCancelLogic() {
        loginCallback = { loginCallback = null }
        forceLoginState()
    }

    /**
     * Each focus gain while flagged re-runs fullScreen, hiding the toolbar and status bar again.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            if (isFullScreen) {
                fullScreen()
            }
        }
    }

    /**
     * Not cancelable, so the user must choose one of the two buttons, which route to the confirm
     * and cancel logic above.
     */
    private fun getUserVerifyAlert(): MessageDialog {
        if (userVerifyAlert == null) {
            userVerifyAlert = MessageDialog(this).apply {
                setMessage("请您登录再操作")
                setLeftButton("取消", View.OnClickListener { checkDialogCancelLogic() })
                setRightButton("去登录", View.OnClickListener { checkDialogConfirmLogic() })
                setCancelable(false)
                setCanceledOnTouchOutside(false)
            }
        }
        return userVerifyAlert!!
    }

    /**
     * The right button opens the system date settings through its intent action;
     * FLAG_ACTIVITY_NEW_TASK starts it as a separate task.
     */
    private fun getApiTimeoutAlert(): MessageDialog {
        if (apiTimeoutAlert == null) {
            apiTimeoutAlert = MessageDialog(this).apply {
                setMessage("请设置您的本地时间和网络同步")
                setLeftButton("取消", null)
                setRightButton("去设置", View.OnClickListener {
                    val intent = Intent("android.settings.DATE_SETTINGS")
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    this@BaseActivity.startActivity(intent)
                })
            }
        }
        return apiTimeoutAlert!!
    }

    /**
     * Same button wiring and non-cancelable behaviour as the user verify alert, with a different
     * message.
     */
    private fun getDeviceLimitAlert(): MessageDialog {
        if (deviceLimitAlert == null) {
            deviceLimitAlert = MessageDialog(this).apply {
                setMessage("您的学宝账号已在三台设备上登录，该设备将强制退出账号，请重新登录。")
                setLeftButton("取消", View.OnClickListener { checkDialogCancelLogic() })
                setRightButton("去登录", View.OnClickListener { checkDialogConfirmLogic() })
                setCancelable(false)
                setCanceledOnTouchOutside(false)
            }
        }
        return deviceLimitAlert!!
    }

    /**
     * Both buttons have null listeners; the message set here is replaced on every showMessageAlert
     * call.
     */
    private fun getMessageAlert(): MessageDialog {
        if (messageAlert == null) {
            messageAlert = MessageDialog(this).apply {
                setMessage("学宝通知")
                setLeftButton("关闭", null)
                setRightButton("确定", null)
            }
        }
        return messageAlert!!
    }

    /**
     * The show methods return early for a finishing or destroyed activity, and skip a dialog that
     * is already showing, so at most one instance of each alert is visible.
     */
    fun showUserVerifyFailAlert() {
        if (isFinishing || isDestroyed) return
        runOnUiThread {
            if (userVerifyAlert?.isShowing == true) return@runOnUiThread
            getUserVerifyAlert().show()
        }
    }

    fun showApiTimeoutAlert() {
        if (isFinishing || isDestroyed) return
        runOnUiThread {
            if (apiTimeoutAlert?.isShowing == true) return@runOnUiThread
            getApiTimeoutAlert().show()
        }
    }

    fun showDeviceLimitAlert() {
        if (isFinishing || isDestroyed) return
        runOnUiThread {
            if (deviceLimitAlert?.isShowing == true) return@runOnUiThread
            getDeviceLimitAlert().show()
        }
    }

    /**
     * A null argument falls back to the app label plus a fixed suffix; while the alert is already
     * showing, a new message is dropped rather than replacing the visible one.
     */
    fun showMessageAlert(b: String?) {
        if (isFinishing || isDestroyed) return
        runOnUiThread {
            if (messageAlert?.isShowing == true) return@runOnUiThread
            getMessageAlert().apply {
                setMessage(b ?: "${AppLike.instance.appLabel}通知")
            }.show()
        }
    }

    /**
     * A new dialog is built on every call and not stored, so onDestroy does not dismiss it; the
     * callback receives false from the left button and true from the right.
     */
    fun showRequestPermissionAlert(message: String, success: (Boolean) -> Unit) {
        if (isFinishing || isDestroyed) return
        MessageDialog(this).apply {
            setTitle("授权提示")
            setMessage(message)
            setLeftButton("拒绝", View.OnClickListener { success.invoke(false) })
            setRightButton("去授权", View.OnClickListener { success.invoke(true) })
        }.show()
    }

    fun judgeQuestionCollectAlertVisibility() {
        if (isFinishing || isDestroyed) return
        runOnUiThread {
            // The dialog appears whenever the store reports the collect alert as not yet shown;
            // each call can create a new instance.
            if (!AppKvStore.isCollectAlertShown()) {
                CollectAlertDialog(this).also {
                    it.setCancelable(false)
                    it.setCanceledOnTouchOutside(false)
                }.show()
            }
        }
    }

    // Always apply the default configuration to the resources
    override fun getResources(): Resources {
        // Configuration.setToDefaults resets values such as fontScale to 1.0, so text sizes here
        // ignore the system font-size setting on every resources lookup.
        val resources = super.getResources()
        resources?.apply {
            val config = Configuration()
            config.setToDefaults()
            updateConfiguration(config, displayMetrics)
        }
        return super.getResources()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        parsePushIntent(intent)
    }

    /**
     * The extra takes priority over the URI query: with data carrying task_id=a and an extra
     * task_id=b, the tracked value is b; with neither present no event is sent.
     */
    private fun parsePushIntent(intent: Intent?) {
        intent?.let {
            var taskId: String? = null
            intent.data?.let { taskId = it.getQueryParameter("task_id") }
            if (intent.hasExtra("task_id")) {
                taskId = intent.getStringExtra("task_id")
            }
            if (taskId != null) {
                val jsonObject = JSONObject()
                jsonObject.put("task_id", taskId)
                val phoneModel = AppLike.instance.deviceModel
                // A null device model is reported as the fixed fallback text rather than omitted.
                jsonObject.put("phone_model", phoneModel ?: "UnKnown")
                SensorsTracker.track("a_click_app_push_notification_task", jsonObject)
            }
        }
    }

    // Volume keys always adjust the music stream
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the key, so the system's own volume handling does not run for
        // these two keys.
        return when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> {
                audio?.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE,
                    AudioManager.FLAG_SHOW_UI or AudioManager.FLAG_PLAY_SOUND
                )
                true
            }
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                audio?.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER,
                    AudioManager.FLAG_SHOW_UI or AudioManager.FLAG_PLAY_SOUND
                )
                true
            }
            else -> {
                super.onKeyDown(keyCode, event)
            }
        }
    }

    /**
     * Null messages are ignored; the toast uses the application context and is always posted to
     * the UI thread.
     */
    override fun toast(b: String?) {
        runOnUiThread { b?.let { applicationContext.toast(b) } }
    }

    /**
     * These views change only when a LoadingLayout exists, which by default requires
     * enableMultiStatus.
     */
    override fun showContent() {
        getLoadingLayout()?.showContent()
    }

    override fun showContentLoading() {
        getLoadingLayout()?.showLoading()
    }

    override fun showError() {
        getLoadingLayout()?.showDefaultError()
    }

    override fun showEmpty() {
        getLoadingLayout()?.showEmpty()
    }

    override fun showNetworkUnavailable() {
        getLoadingLayout()?.showNetworkError()
    }

    /**
     * Called by the receiver, which is registered only between onResume and onPause.
     */
    override fun onNetworkLost() {
        showNetworkUnavailable()
    }

    /**
     * The flag is set after the bars are configured, so isFullScreen reports true only once hiding
     * has been applied.
     */
    fun fullScreen() {
        hideToolbar()
        ImmersionBar.with(this).apply {
            fitsSystemWindows(false)
            hideBar(BarHide.FLAG_HIDE_STATUS_BAR)
            navigationBarColor(R.color.black)
            navigationBarDarkIcon(false, 0.2f)
        }.init()
        isFullScreen = true
    }

    /**
     * Mirrors the onCreate setup, adding FLAG_SHOW_BAR and an explicit fitsSystemWindows(false)
     * when the light status bar is disabled, since fullScreen had turned it off.
     */
    fun cancelFullScreen() {
        if(enableToolbar()) showToolbar()
        ImmersionBar.with(this).apply {
            hideBar(BarHide.FLAG_SHOW_BAR)
            navigationBarColor(R.color.white)
            navigationBarDarkIcon(true, 0.2f)
            if (softInputMode() != WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING) {
                keyboardEnable(true, softInputMode())
            }
            if (enableLightStatusBar()) {
                fitsSystemWindows(true)
                statusBarDarkFont(true, 0.2f)
                statusBarColor(R.color.white)
            } else {
                fitsSystemWindows(false)
            }
        }.init()
        isFullScreen = false
    }

    fun isFullScreen() = isFullScreen

    /**
     * Changes only the flag without touching the bars; with true, the next window focus gain calls
     * fullScreen.
     */
    fun setFullScreen(isFullScreen: Boolean) {
        this.isFullScreen = isFullScreen
    }

    @SuppressLint("SourceLockedOrientationActivity")
    fun landScape() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    @SuppressLint("SourceLockedOrientationActivity")
    fun portrait() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    @SuppressLint("ResourceType")
    override fun finish() {
        super.finish()
        val typedArray = theme.obtainStyledAttributes(intArrayOf(android.R.attr.windowAnimationStyle))
        // A missing attribute yields 0 here and in the lookups below, and 0 passed to
        // overridePendingTransition means no animation.
        val windowAnimationStyle = typedArray.getResourceId(0, 0)
        typedArray.recycle()

        val windowAnimationStyleTypedArray = theme.obtainStyledAttributes(windowAnimationStyle, intArrayOf(
            android.R.attr.activityCloseEnterAnimation, android.R.attr.activityCloseExitAnimation))
        val activityCloseEnterAnimation = windowAnimationStyleTypedArray.getResourceId(0, 0)
        val activityCloseExitAnimation = windowAnimationStyleTypedArray.getResourceId(1, 0)
        windowAnimationStyleTypedArray.recycle()
        overridePendingTransition(activityCloseEnterAnimation, activityCloseExitAnimation)
    }

}
